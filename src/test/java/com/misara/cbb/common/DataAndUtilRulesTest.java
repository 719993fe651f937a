/*
 * Exercises the CSV writer and the per-file line counts, the column-name helpers, data conversions
 * and cycle checks, the string, JSON, password and long-polling helpers, and file-type detection.
 * Everything is reached through public calls and checked by return values or written files.
 * CsvFileMgr and LongPollingUtil keep shared static state, so the tests use distinct file names
 * and fresh event ids to stay independent of each other. CSV output goes to a temporary folder
 * that JUnit creates and removes for each test.
 */
package com.misara.cbb.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.misara.cbb.common.data.MessageData;
import com.misara.cbb.common.data.file.CsvFileMgr;
import com.misara.cbb.common.data.file.MessageDataWriteToCsvFile;
import com.misara.cbb.common.data.util.DataUtil;
import com.misara.cbb.common.ipfpmpathview.model.UniResID;
import com.misara.cbb.common.util.DateTimeUtil;
import com.misara.cbb.common.util.FileTypeUtil;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.common.util.LongPollingUtil;
import com.misara.cbb.common.util.NameUtil;
import com.misara.cbb.common.util.PwdCheck;
import com.misara.cbb.common.util.StrUtil;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * CSV output and the rules of the data and string helpers, through their public calls.
 */
class DataAndUtilRulesTest {
    @TempDir
    Path dir;

    /**
     * With resource spec 7, head 3 is written as r7_p3 and head 10001 as r7_i10001, while the text
     * head time stays as it is.
     */
    private static MessageData message(Object[]... rows) {
        MessageData data = new MessageData();
        data.setResourceSpec(7L);
        data.setHeads(new Object[] {3, 10001, "time"});
        for (Object[] row : rows) {
            data.appendContent(row);
        }
        return data;
    }

    @Test
    void csvGetsItsHeadOnceThenRowsAndRefusesWrongWidth() throws Exception {
        // The out folder does not exist yet, so the first write has to create it.
        String file = dir.resolve("out/data.csv").toString();
        assertEquals(0, MessageDataWriteToCsvFile.writeDataToCsvFile(file, message(new Object[] {1, 2.5, "t1"})));
        assertEquals(0, MessageDataWriteToCsvFile.writeDataToCsvFile(file, message(new Object[] {4, 5, "t2"})));
        // The header appears once even after two writes, because the second call only appends
        // rows. Numbers keep their own text, 2.5 and 5.
        assertEquals(List.of("r7_p3,r7_i10001,time", "1,2.5,t1", "4,5,t2"), Files.readAllLines(Path.of(file)));
        // A row of two cells under three heads is refused with -3, and nothing is written.
        assertEquals(-3, MessageDataWriteToCsvFile.writeDataToCsvFile(file, message(new Object[] {1, 2})));
    }

    @Test
    void csvFileManagerCountsLinesPerFile() {
        // instance() returns shared state, so these file names must not be used by other tests.
        CsvFileMgr mgr = CsvFileMgr.instance();
        mgr.selFileName("a.csv", 3);
        mgr.selFileName("a.csv", 4);
        mgr.selFileName("b.csv", 1);
        // Counts add up per name: 3 and then 4 give 7.
        assertEquals(7, mgr.getFileLineCount("a.csv"));
        assertEquals(1, mgr.getFileLineCount("b.csv"));
        // Deleting resets the count to 0, and a name that was never added also reads 0.
        mgr.delFileName("a.csv");
        assertEquals(0, mgr.getFileLineCount("a.csv"));
        assertEquals(0, mgr.getFileLineCount("never.csv"));
    }

    @Test
    void columnNamesBothWays() {
        // Ids become names such as r12_p5, while the fixed names res_ins_id and name pass through
        // unchanged.
        assertEquals("r12_p5", NameUtil.getInvColName("12", "5"));
        assertEquals("res_ins_id", NameUtil.getInvColName("12", "res_ins_id"));
        assertEquals("name", NameUtil.getInvColName("12", "name"));
        assertEquals("r12_i9", NameUtil.getDataColName("12", "9"));
        // Parsing ignores case, as R12_P5 shows, and a name that is not a column name yields an
        // empty array rather than null.
        assertArrayEquals(new String[] {"12", "5"}, NameUtil.parseInvColName("R12_P5"));
        assertArrayEquals(new String[] {"12", "9"}, NameUtil.parseDataColName("r12_i9"));
        assertArrayEquals(new String[0], NameUtil.parseInvColName("name"));
        assertTrue(NameUtil.isInvColName("r12_p5") && NameUtil.isDataColName("R1_I2"));
        // The _p and _i forms cannot stand in for each other, and a null name returns false
        // instead of throwing.
        assertFalse(NameUtil.isInvColName("r12_i5") || NameUtil.isDataColName(null));
    }

    @Test
    void dataConversionsAndLastCycles() {
        // getLong gives 0 for fractional text but truncates a BigDecimal, so 3.9 becomes 3; null
        // also gives 0.
        assertEquals(12L, DataUtil.getLong("12"));
        assertEquals(0L, DataUtil.getLong("12.5"));
        assertEquals(3L, DataUtil.getLong(new BigDecimal("3.9")));
        assertEquals(0L, DataUtil.getLong(null));
        assertEquals(2.5, DataUtil.getDouble("2.5"));
        // getDouble parses text, but for a BigDecimal it returns 0.0, unlike getLong.
        assertEquals(0.0, DataUtil.getDouble(new BigDecimal("1.5")));
        // 4294967297 is 2^32 + 1. The result 1 is its low 32 bits, which is what a cast to int
        // keeps.
        assertEquals(1, DataUtil.getInt(4294967297L));
        // The expected long is the four octets read as one big-endian number, weighted 2^24, 2^16,
        // 2^8 and 1, and long2Ip turns it back exactly.
        assertEquals(3232257819L, DataUtil.ip2Long("192.168.87.27"));
        assertEquals("192.168.87.27", DataUtil.long2Ip(3232257819L));
        // The 64-bit hash of a fixed string is pinned here, so any change to how it is computed
        // shows up.
        assertEquals(726L, DataUtil.hashCode64("a"));

        Calendar time = Calendar.getInstance();
        // Calendar months start at zero, hence Calendar.FEBRUARY, and set leaves the seconds and
        // milliseconds of the current time in place. At 23:30 on the last day of a leap-year
        // February, the time is the last cycle of the month and of the day but not of the year.
        time.set(2024, Calendar.FEBRUARY, 29, 23, 30);
        assertTrue(DataUtil.isLastCycleOfMonth(time.getTimeInMillis()) && DataUtil.isLastCycleOfDay(time.getTimeInMillis()));
        assertFalse(DataUtil.isLastCycleOfYear(time.getTimeInMillis()));
        // Early December counts as the last cycle of the year, but at 22:00 it is neither the
        // month's last cycle nor the day's, while 23:30 above was.
        time.set(2023, Calendar.DECEMBER, 1, 22, 0);
        assertTrue(DataUtil.isLastCycleOfYear(time.getTimeInMillis()));
        assertFalse(DataUtil.isLastCycleOfMonth(time.getTimeInMillis()) || DataUtil.isLastCycleOfDay(time.getTimeInMillis()));
        // Both clocks return UTC seconds, and one second of slack covers a tick between the reads.
        long now = System.currentTimeMillis() / 1000;
        assertTrue(Math.abs(DateTimeUtil.getCurTime() - now) <= 1 && Math.abs(DataUtil.currentUtcTimeSecond() - now) <= 1);
    }

    @Test
    void stringJsonPasswordAndPollingRules() {
        // joinStr joins with underscores, and spliceStr fills each {} in turn.
        assertEquals("a_b_c", StrUtil.joinStr("a", "b", "c"));
        assertEquals("x=1,y=2", StrUtil.spliceStr("x={},y={}", "1", "2"));
        // With no arguments for its placeholder, spliceStr returns an empty string instead of the
        // template.
        assertEquals("", StrUtil.spliceStr("x={}"));
        // The $ and the backslash come through literally, so the arguments are not taken as regex
        // replacement syntax.
        assertEquals("cost $5 in C:\\tmp", StrUtil.spliceStr("cost {} in {}", "$5", "C:\\tmp"));
        // Text holding a %20 escape counts as encoded, and plain text does not.
        assertTrue(StrUtil.isDecode("a%20b"));
        assertFalse(StrUtil.isDecode("ab"));

        // UniResID equality reaches into its list of NameAndValueString, so a JSON round trip
        // compares equal and has the same hash, and changing one nested value breaks the equality.
        UniResID id = JsonUtil.fromJson("{\"neID\":5,\"poExtendPara\":[{\"name\":\"k\",\"value\":\"v\"}]}", UniResID.class);
        UniResID same = JsonUtil.fromJson(JsonUtil.toJson(id), UniResID.class);
        assertEquals(id, same);
        assertEquals(id.hashCode(), same.hashCode());
        same.getPoExtendPara().get(0).setValue("other");
        assertNotEquals(id, same);
        assertEquals(List.of(Map.of("a", 1)), JsonUtil.jsonToList("[{\"a\":1}]", Map.class));
        // Malformed JSON comes out as IllegalArgumentException rather than a parser exception.
        assertThrows(IllegalArgumentException.class, () -> JsonUtil.jsonToList("{broken", Map.class));

        // Abc123 passes, while abc123, which lacks an upper-case letter, fails, and Ab1! fails
        // although it mixes kinds of characters.
        assertTrue(PwdCheck.checkPasswordStrength("Abc123"));
        assertFalse(PwdCheck.checkPasswordStrength("abc123"));
        assertFalse(PwdCheck.checkPasswordStrength("Ab1!"));
        // With the explicit arguments 3 and 2, the three-character ab! passes.
        assertTrue(PwdCheck.checkPasswordStrengthByInputPara("ab!", 3, 2));

        String event = LongPollingUtil.getUniqueEventId();
        // The event id itself is the failure message, so a bad id shows what was generated.
        assertTrue(event.matches("[0-9A-Za-z_]{12}"), event);
        LongPollingUtil.pushEvent(event, "first");
        LongPollingUtil.pushEvent(event, "second");
        // Events under one id queue up and come out first in, first out.
        assertEquals("first", LongPollingUtil.getEvent(event));
        assertEquals("second", LongPollingUtil.getEvent(event));
    }

    /**
     * Each of 300 rounds releases four pushes to one fresh event at the same moment, waits for all
     * of them, then reads four events back. A lost or doubled push shows as a set other than 0 to
     * 3. The five-second limit ends the test if getEvent waits for an event that never arrived.
     */
    @Test
    void concurrentProducersOfOneEventLoseNothing() throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(4);
        try {
            for (int round = 0; round < 300; round++) {
                String event = LongPollingUtil.getUniqueEventId();
                // The barrier holds each task until all four are running, so the pushes race. The
                // pool has exactly four threads; with fewer, the barrier would never trip.
                CyclicBarrier start = new CyclicBarrier(4);
                List<Future<Object>> pushes = new ArrayList<>();
                for (int n = 0; n < 4; n++) {
                    // Copied into an effectively final local so that the lambda can capture this
                    // round's value.
                    Integer content = n;
                    pushes.add(pool.submit(() -> {
                        start.await();
                        LongPollingUtil.pushEvent(event, content);
                        return null;
                    }));
                }
                for (Future<Object> push : pushes) {
                    // get waits for every push to finish before any read and rethrows any failure
                    // inside a push.
                    push.get();
                }
                Set<Object> got = new HashSet<>();
                for (int n = 0; n < 4; n++) {
                    got.add(assertTimeoutPreemptively(Duration.ofSeconds(5), () -> LongPollingUtil.getEvent(event)));
                }
                assertEquals(Set.of(0, 1, 2, 3), got, "round " + round);
                // Each round's event is released before the next round starts.
                LongPollingUtil.releaseMap(event);
            }
        } finally {
            // Shut down in finally so that the worker threads end even when an assertion fails.
            pool.shutdown();
        }
    }

    @Test
    void fileTypesByTheirHeaders() throws Exception {
        // A header that the checker takes as png must be refused when jpg is asked for.
        byte[] png = {(byte) 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A};
        assertTrue(FileTypeUtil.checkFileType(new ByteArrayInputStream(png), "png"));
        assertFalse(FileTypeUtil.checkFileType(new ByteArrayInputStream(png), "jpg"));
        // Each of these eight headers, followed by two more bytes, must pass as txt both from a
        // stream and from a file, and the header is the failure message.
        for (String header : List.of("0D0A0D0A", "0D0A2D2D", "0D0AB4B4", "B4B4BDA8", "73646673", "32323232",
                "0D0A09B4", "3132330D")) {
            byte[] text = HexFormat.of().parseHex(header + "4142");
            assertTrue(FileTypeUtil.checkFileType(new ByteArrayInputStream(text), "txt"), header);
            // The same file is rewritten each round, and the File overload decides from its
            // content without being told a type.
            assertTrue(FileTypeUtil.checkFileType(Files.write(dir.resolve("a.txt"), text).toFile()), header);
        }
        // A .txt file holding the png header is refused, so the extension alone does not decide.
        assertFalse(FileTypeUtil.checkFileType(Files.write(dir.resolve("b.txt"), png).toFile()));
    }
}
