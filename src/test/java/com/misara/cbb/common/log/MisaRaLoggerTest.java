/*
 * Checks the loggers from MisaRaLoggerFactory by sending real log4j 2 output to a temporary file
 * and matching its lines. configure runs once: it writes a File appender with the pattern
 * logger|class.method|level|message and points the current LoggerContext at it. lines() filters
 * the whole shared file by a marker, so each test logs distinct text in order to find only its own
 * lines.
 */
package com.misara.cbb.common.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The named loggers writing through log4j 2, configured from a file this test writes; each line
 * shows the logger, the caller's location and the message.
 */
class MisaRaLoggerTest {
    private static Path log;

    @BeforeAll
    static void configure() throws Exception {
        Path dir = Files.createTempDirectory("log");
        log = dir.resolve("run.log");
        Path config = dir.resolve("log4j2.xml");
        // immediateFlush makes every event reach the file before the test reads it back.
        Files.writeString(config, "<Configuration><Appenders><File name=\"f\" fileName=\"" + log + "\" immediateFlush=\"true\">"
                + "<PatternLayout pattern=\"%c|%C.%M|%p|%m%n\"/></File></Appenders>"
                + "<Loggers><Root level=\"info\"><AppenderRef ref=\"f\"/></Root></Loggers></Configuration>");
        ((LoggerContext) LogManager.getContext(false)).setConfigLocation(config.toUri());
    }

    private static List<String> lines(String marker) throws Exception {
        return Files.readAllLines(log).stream().filter(l -> l.contains(marker)).collect(Collectors.toList());
    }

    @Test
    void namedLoggersWriteWithCallerLocationAndDocumentedForms() throws Exception {
        MisaRaLoggerFactory.getRunLogger().info("run {} of {}", 1, 2);
        MisaRaLoggerFactory.getOperationLogger().operation("login", "from console", true);
        MisaRaLoggerFactory.getOperationLogger().operation("logout", null, false);
        MisaRaLoggerFactory.getSecurityLogger().security("token refused");
        String here = MisaRaLoggerTest.class.getName() + ".namedLoggersWriteWithCallerLocationAndDocumentedForms";
        assertEquals(List.of("runLogger|" + here + "|INFO|run 1 of 2"), lines("run 1 of 2"));
        assertEquals("operationLogger|" + here + "|INFO|admin][][login][success][from console", lines("login").get(0));
        assertEquals("operationLogger|" + here + "|ERROR|admin][][logout][failed", lines("logout").get(0));
        assertEquals("securityLogger|" + here + "|WARN|<SECURITY>token refused", lines("token refused").get(0));
    }

    @Test
    void longMessagesAreCut() throws Exception {
        MisaRaLoggerFactory.getDebugLogger().warn("cut" + "x".repeat(6000));
        String line = lines("|cutx").get(0);
        assertEquals("debugLogger|", line.substring(0, 12));
        assertEquals(4999, line.length() - line.indexOf("|cutx") - 1);
        assertEquals(List.of("Too much to print..."), lines("Too much to print"));
    }

    @Test
    void repeatedMessageIsBlacklistedThenPrintedOncePerHundred() throws Exception {
        MisaRaLogger logger = MisaRaLoggerFactory.getRunLogger();
        for (int i = 0; i < 300; i++) {
            logger.info("polling device 42");
        }
        List<String> printed = lines("polling device 42");
        assertEquals(101, printed.size());
        assertTrue(printed.get(99).endsWith("--Hit blacklist 100 times!"), printed.get(99));
        assertTrue(printed.get(98).endsWith("polling device 42"));
    }
}
