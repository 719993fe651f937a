/*
 * Exercises the key-update tools against a local PostgreSQL reached as user postgres. Before each
 * test a @TempDir serves as both appRoot and ossRoot, and setUp writes a datasource file with
 * encrypted passwords there. Each test fills tables, and for some tools JSON files, with values
 * encrypted by ToolRunner. It then runs a tool as a child JVM with the same roots and reads the
 * data back. Re-encrypted values must differ from the old ciphertext yet decrypt to the same plain
 * text, while rows the tool should skip must keep the old value. Failure tests break the
 * datasource password, refuse one row update or drop a table, and expect a nonzero exit.
 */
package com.misara.cbb.common.cipher.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.huawei.misara.cbb.common.cipher.update.trafficcollector.FtpParamCipherUpdater;
import com.huawei.misara.cbb.common.cipher.update.trafficcollector.GrpcTemplateCipherUpdater;
import com.huawei.misara.cbb.common.cipher.update.trafficcollector.PmNbiCertUpdater;
import com.misara.cbb.common.ToolRunner;
import com.misara.cbb.common.cipher.update.sqm.CipherUpdater;
import com.misara.cbb.common.cipher.update.sqm.ProbeCipherUpdate;
import com.misara.cbb.common.cipher.update.sqm.PuerBaseInvCipherUpdater;
import com.misara.cbb.common.cipher.update.sqm.SQMNbiCipherUpdater;
import com.misara.cbb.common.cipher.update.sqm.TwampFTPCipherUpdater;
import com.misara.cbb.common.util.JsonUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The database key-update tools, each started as a child JVM against databases and tables this test
 * makes in the local PostgreSQL.
 */
class DbKeyUpdateToolsTest {
    /**
     * Every database any tool connects to; all are created once per class and listed in the
     * default datasource file.
     */
    private static final String[] DATABASES = {"reportframeworkdb", "trafficinvcollectordb", "puerbaseinv",
        "sqmnetworkdb", "sqmiprandb", "trafficcollectordb"};

    /**
     * A new directory per test, used as both appRoot and ossRoot, so config and key files never
     * carry over between tests.
     */
    @TempDir
    Path root;

    private Map<String, String> props;

    @BeforeAll
    static void createDatabases() throws SQLException {
        try (Connection conn = connect("postgres"); Statement st = conn.createStatement()) {
            for (String db : DATABASES) {
                // PostgreSQL's create database has no if-not-exists form, so pg_database is
                // checked first. The databases outlive a run, which is why every table helper
                // drops and re-creates its table.
                try (ResultSet rs = st.executeQuery("select 1 from pg_database where datname = '" + db + "'")) {
                    if (!rs.next()) {
                        st.execute("create database " + db);
                    }
                }
            }
        }
    }

    @BeforeEach
    void setUp() throws Exception {
        // Must come before writeDataSources, whose encrypt call has to use the same root the child
        // receives as ossRoot.
        ToolRunner.useOssRoot(root);
        // The child gets appName keytool and appVersion 1, matching the datasource file name
        // keytool-1.json written below.
        props = Map.of("appRoot", root.toString(), "ossRoot", root.toString(), "appName", "keytool",
                "appVersion", "1");
        writeDataSources(DATABASES);
    }

    private void writeDataSources(String... databases) throws Exception {
        StringBuilder json = new StringBuilder("{");
        for (String db : databases) {
            // A comma goes before every entry but the first: length > 1 means something follows
            // the opening brace. With two databases this gives {"a":{...},"b":{...}}.
            json.append(json.length() > 1 ? "," : "").append('"').append(db).append("\":{\"type\":\"postgresql\",")
                    .append("\"serverName\":\"127.0.0.1\",\"port\":5432,\"accessHost\":\"127.0.0.1\",")
                    .append("\"accessPort\":5432,\"user\":\"postgres\",\"passwd\":\"")
                    .append(ToolRunner.encrypt("unused-with-trust")).append("\"}");
        }
        Path file = root.resolve("etc/datasource/keytool-1.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, json.append('}').toString());
    }

    private static Connection connect(String db) throws SQLException {
        // Each helper call opens and closes its own connection, so no transaction or lock is held
        // while a tool runs.
        return DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/" + db, "postgres", "");
    }

    private static void sql(String db, String... statements) throws SQLException {
        try (Connection conn = connect(db); Statement st = conn.createStatement()) {
            for (String statement : statements) {
                st.execute(statement);
            }
        }
    }

    /**
     * Values come back in the query's order, so a list comparison needs an order by unless all
     * expected values are equal.
     */
    private static List<String> column(String db, String query) throws SQLException {
        List<String> values = new ArrayList<>();
        try (Connection conn = connect(db); Statement st = conn.createStatement();
             ResultSet rs = st.executeQuery(query)) {
            while (rs.next()) {
                values.add(rs.getString(1));
            }
        }
        return values;
    }

    /** Creates table with a varchar key and the given cipher columns, one row per id, each column old. */
    private static void table(String db, String table, String key, String old, int rows, String... columns)
            throws SQLException {
        // Example: table("puerbaseinv", "nongatewayneconfig", "id", old, 2, "password") creates
        // (id varchar(64), password varchar(512)). It inserts rows with ids "1" and "2", each
        // password set to old.
        StringBuilder ddl = new StringBuilder("create table " + table + " (" + key + " varchar(64)");
        StringBuilder values = new StringBuilder("select g::text");
        for (String col : columns) {
            ddl.append(", ").append(col).append(" varchar(512)");
            values.append(", '").append(old).append('\'');
        }
        // Dropping first gives every test a fresh table, and also discards any trigger that
        // refuseUpdateOf left on the old one.
        sql(db, "drop table if exists " + table, ddl.append(')').toString(),
                "insert into " + table + " " + values + " from generate_series(1, " + rows + ") g");
    }

    /** Makes the database refuse, as an error, every update of the table's row whose column holds key. */
    private static void refuseUpdateOf(String db, String table, String column, String key) throws SQLException {
        // The trigger fires only for the row whose column equals key, so other rows may update and
        // the tool fails part way through. create or replace lets the function be defined again on
        // every call.
        sql(db, "create or replace function refuse_update() returns trigger language plpgsql as "
                + "$$ begin raise exception 'update refused'; end $$", "create trigger refuse before update on " + table
                + " for each row when (old." + column + " = '" + key + "') execute function refuse_update()");
    }

    private void assertFails(Class<?> tool) throws Exception {
        // Only a nonzero exit is required; the tool's class name labels the assertion.
        assertNotEquals(0, ToolRunner.status(tool, props), tool.getName());
    }

    /** tbl_inventory_4030 with rows numbered 1 to rows, each cipher column old, status as given of g. */
    private static void inventory(String old, int rows, String status) throws SQLException {
        // status is an SQL expression in g, so rows can differ. For example, "case when g = 1 then
        // 1 else 0 end" gives row 1 status 1 and every other row status 0.
        sql("trafficinvcollectordb", "drop table if exists tbl_inventory_4030",
                "create table tbl_inventory_4030 (R4030_P1902 varchar(64), R4030_P1016 varchar(512),"
                        + " R4030_P1018 varchar(512), R4030_P1006 varchar(512), R4030_P1007 varchar(512), status int)",
                "insert into tbl_inventory_4030 select g::text, '" + old + "', '" + old + "', '" + old + "', '" + old
                        + "', " + status + " from generate_series(1, " + rows + ") g");
    }

    private static void assertReEncrypted(String db, String query, String old, String plain, int rows)
            throws Exception {
        // Every row must differ from old. Only the first and last are decrypted, which still
        // covers both ends of a run spanning several batches.
        List<String> values = column(db, query);
        assertEquals(rows, values.size(), query);
        for (String value : values) {
            assertNotEquals(old, value, query);
        }
        assertEquals(plain, ToolRunner.decrypt(values.get(0)));
        assertEquals(plain, ToolRunner.decrypt(values.get(values.size() - 1)));
    }

    @Test
    void sendTaskPasswordsAreReEncryptedAndUndecryptableKept() throws Exception {
        String old = ToolRunner.encrypt("task-pwd");
        sql("reportframeworkdb", "drop table if exists tbl_send_task_info",
                "create table tbl_send_task_info (taskId varchar(64), propertyName varchar(64), propertyValue varchar(512))",
                "insert into tbl_send_task_info values ('t1', 'ftp_pwd', '" + old + "'), ('t1', 'user', 'admin'),"
                        + " ('t2', 'pwd', 'not-a-cipher')");
        // null stdin; run ignores the exit status, so this test judges the tool only by the table
        // contents.
        ToolRunner.run(MBBCipherUpdater.class, props, null);
        assertReEncrypted("reportframeworkdb", "select propertyValue from tbl_send_task_info where taskId = 't1'"
                + " and propertyName = 'ftp_pwd'", old, "task-pwd", 1);
        // The other rows keep their values, including one holding a non-cipher value. order by
        // taskId fixes the list order, t1 before t2.
        assertEquals(List.of("admin", "not-a-cipher"),
                column("reportframeworkdb", "select propertyValue from tbl_send_task_info where propertyName <> 'ftp_pwd'"
                        + " order by taskId"));
    }

    @Test
    void snmpRowsOfStatusZeroBeyondOneBatchAndNonGatewayNeAreReEncrypted() throws Exception {
        String old = ToolRunner.encrypt("snmp");
        // 3002 rows with row 1 at status 1 leave 3001 status-0 rows, enough to need more than one
        // batch as the test name expects.
        inventory(old, 3002, "case when g = 1 then 1 else 0 end");
        table("puerbaseinv", "nongatewayneconfig", "id", old, 2, "password");
        ToolRunner.run(CipherUpdater.class, props, null);
        for (String col : new String[] {"R4030_P1016", "R4030_P1018", "R4030_P1006", "R4030_P1007"}) {
            assertReEncrypted("trafficinvcollectordb", "select " + col + " from tbl_inventory_4030 where status = 0",
                    old, "snmp", 3001);
        }
        // The single status-1 row keeps the old ciphertext.
        assertEquals(List.of(old), column("trafficinvcollectordb", "select R4030_P1016 from tbl_inventory_4030 where status = 1"));
        assertReEncrypted("puerbaseinv", "select password from nongatewayneconfig", old, "snmp", 2);
    }

    @Test
    void probeTablesAndProDefKeyFileAreReEncrypted() throws Exception {
        String old = ToolRunner.encrypt("probe");
        table("sqmnetworkdb", "probeinterfaceext", "id", old, 2, "pppoePwd");
        table("sqmnetworkdb", "probekey", "id", old, 2, "proKey");
        table("sqmnetworkdb", "probentpinfo", "id", old, 2, "ntpPassword");
        Path proDef = root.resolve("module/ProDefKey.json");
        Files.createDirectories(proDef.getParent());
        // ProDefKey.json under module of appRoot is the file checked below; only its proKey must
        // change, and id is left out of the check.
        Files.writeString(proDef, "{\"id\":7,\"proKey\":\"" + old + "\"}");
        ToolRunner.run(ProbeCipherUpdate.class, props, null);
        assertReEncrypted("sqmnetworkdb", "select pppoePwd from probeinterfaceext", old, "probe", 2);
        assertReEncrypted("sqmnetworkdb", "select proKey from probekey", old, "probe", 2);
        assertReEncrypted("sqmnetworkdb", "select ntpPassword from probentpinfo", old, "probe", 2);
        String proKey = JsonUtil.getMapper().readTree(proDef.toFile()).get("proKey").asText();
        assertNotEquals(old, proKey);
        assertEquals("probe", ToolRunner.decrypt(proKey));
    }

    @Test
    void commonParametersBeyondOneBatchAndTemplatesAreReEncrypted() throws Exception {
        String old = ToolRunner.encrypt("inv");
        String[] columns = {"password", "certf_passwd", "encrypt_passwd", "community_rd", "community_wr"};
        // 3001 rows in the main table against 2 in the template table, so only the main table
        // needs more than one batch.
        table("puerbaseinv", "tbl_inv_commonpara", "uuid", old, 3001, columns);
        table("puerbaseinv", "tbl_inv_commonparatemplate", "uuid", old, 2, columns);
        ToolRunner.run(PuerBaseInvCipherUpdater.class, props, null);
        for (String col : columns) {
            assertReEncrypted("puerbaseinv", "select " + col + " from tbl_inv_commonpara", old, "inv", 3001);
            assertReEncrypted("puerbaseinv", "select " + col + " from tbl_inv_commonparatemplate", old, "inv", 2);
        }
    }

    @Test
    void transferServerPasswordsAreReEncryptedOnlyWithADataSourceEntry() throws Exception {
        String old = ToolRunner.encrypt("transfer");
        table("sqmiprandb", "transferserverinfo", "id", old, 2, "passWord");
        // The first run sees a datasource file without sqmiprandb, and both values must stay as
        // they were. Its exit status is not checked.
        writeDataSources("reportframeworkdb");
        ToolRunner.run(SQMNbiCipherUpdater.class, props, null);
        assertEquals(List.of(old, old), column("sqmiprandb", "select passWord from transferserverinfo"));

        // Restoring the full datasource list lets the second run reach sqmiprandb and re-encrypt
        // both rows.
        writeDataSources(DATABASES);
        ToolRunner.run(SQMNbiCipherUpdater.class, props, null);
        assertReEncrypted("sqmiprandb", "select passWord from transferserverinfo", old, "transfer", 2);
    }

    @Test
    void twampFtpPasswordsAreReEncrypted() throws Exception {
        String old = ToolRunner.encrypt("twamp");
        // Rows with ftpAccountType 1 and 2 must both be re-encrypted.
        sql("sqmnetworkdb", "drop table if exists ftp", "create table ftp (ftpAccountType int, ftpEncP varchar(512))",
                "insert into ftp values (1, '" + old + "'), (2, '" + old + "')");
        ToolRunner.run(TwampFTPCipherUpdater.class, props, null);
        assertReEncrypted("sqmnetworkdb", "select ftpEncP from ftp", old, "twamp", 2);
    }

    @Test
    void trafficCollectorFtpPasswordsAreReEncrypted() throws Exception {
        String old = ToolRunner.encrypt("ftp");
        table("trafficcollectordb", "ftpconfig", "servername", old, 2, "ftpEncP");
        ToolRunner.run(FtpParamCipherUpdater.class, props, null);
        assertReEncrypted("trafficcollectordb", "select ftpEncP from ftpconfig", old, "ftp", 2);
    }

    @Test
    void grpcTemplatesAboveZeroAreReEncryptedOthersKept() throws Exception {
        String old = ToolRunner.encrypt("grpc");
        // templateid -1 and 0 must keep old and only 5 is re-encrypted, matching the test name's
        // "above zero".
        sql("trafficcollectordb", "drop table if exists tbl_grpc_template_details",
                "create table tbl_grpc_template_details (templateid bigint, password varchar(512))",
                "insert into tbl_grpc_template_details values (-1, '" + old + "'), (0, '" + old + "'), (5, '" + old + "')");
        ToolRunner.run(GrpcTemplateCipherUpdater.class, props, null);
        assertReEncrypted("trafficcollectordb", "select password from tbl_grpc_template_details where templateid = 5",
                old, "grpc", 1);
        assertEquals(List.of(old, old),
                column("trafficcollectordb", "select password from tbl_grpc_template_details where templateid <= 0"));
    }

    @Test
    void aDataSourcePasswordThatDoesNotDecryptEndsEachToolWithAnError() throws Exception {
        Path file = root.resolve("etc/datasource/keytool-1.json");
        // Every passwd entry is replaced, so whichever database a tool opens first, its password
        // cannot be decrypted.
        Files.writeString(file, Files.readString(file).replaceAll("\"passwd\":\"[^\"]*\"", "\"passwd\":\"not-a-cipher\""));
        for (Class<?> tool : List.of(MBBCipherUpdater.class, CipherUpdater.class, ProbeCipherUpdate.class,
                PuerBaseInvCipherUpdater.class, SQMNbiCipherUpdater.class, TwampFTPCipherUpdater.class,
                FtpParamCipherUpdater.class, GrpcTemplateCipherUpdater.class)) {
            assertFails(tool);
        }
    }

    /**
     * The cipher columns shared by tbl_inv_commonpara and tbl_inv_commonparatemplate.
     */
    private static final String[] COMMON_PARA_COLUMNS =
        {"password", "certf_passwd", "encrypt_passwd", "community_rd", "community_wr"};

    private static final String[][] PROBE_TABLES =
        {{"probeinterfaceext", "pppoePwd"}, {"probekey", "proKey"}, {"probentpinfo", "ntpPassword"}};

    /** Lays out tables the tools read with two rows each, every value old, and the ProDefKey file. */
    private void tables(String old) throws Exception {
        // Status "0" puts both inventory rows in the set the tool updates.
        inventory(old, 2, "0");
        table("puerbaseinv", "nongatewayneconfig", "id", old, 2, "password");
        table("puerbaseinv", "tbl_inv_commonpara", "uuid", old, 2, COMMON_PARA_COLUMNS);
        table("puerbaseinv", "tbl_inv_commonparatemplate", "uuid", old, 2, COMMON_PARA_COLUMNS);
        for (String[] probe : PROBE_TABLES) {
            table("sqmnetworkdb", probe[0], "id", old, 2, probe[1]);
        }
        Files.createDirectories(root.resolve("module"));
        // Rewritten on each call so a proKey re-encrypted by an earlier loop pass does not carry
        // over.
        Files.writeString(root.resolve("module/ProDefKey.json"), "{\"id\":7,\"proKey\":\"" + old + "\"}");
        table("trafficcollectordb", "ftpconfig", "servername", old, 2, "ftpEncP");
        sql("trafficcollectordb", "drop table if exists tbl_grpc_template_details",
                "create table tbl_grpc_template_details (templateid bigint, password varchar(512))",
                "insert into tbl_grpc_template_details values (1, '" + old + "'), (2, '" + old + "')");
    }

    @Test
    void aRowUpdateThatFailsEndsEachToolWithAnError() throws Exception {
        String old = ToolRunner.encrypt("old");
        sql("reportframeworkdb", "drop table if exists tbl_send_task_info", "create table tbl_send_task_info"
                + " (taskId varchar(64), propertyName varchar(64), propertyValue varchar(512))",
                "insert into tbl_send_task_info values ('1', 'pwd', '" + old + "'), ('2', 'pwd', '" + old + "')");
        // Row taskId 2 is refused, while row 1 may already have been updated when the tool fails.
        refuseUpdateOf("reportframeworkdb", "tbl_send_task_info", "taskId", "2");
        assertFails(MBBCipherUpdater.class);

        // Parallel to tools: entry i names the database, table and key column whose row "2" is
        // refused while tools[i] runs. CipherUpdater, PuerBaseInvCipherUpdater and
        // ProbeCipherUpdate appear once for each table they write.
        String[][] refusals = {{"trafficcollectordb", "ftpconfig", "servername"},
            {"trafficcollectordb", "tbl_grpc_template_details", "templateid"},
            {"trafficinvcollectordb", "tbl_inventory_4030", "R4030_P1902"}, {"puerbaseinv", "nongatewayneconfig", "id"},
            {"puerbaseinv", "tbl_inv_commonpara", "uuid"}, {"puerbaseinv", "tbl_inv_commonparatemplate", "uuid"},
            {"sqmnetworkdb", "probeinterfaceext", "id"}, {"sqmnetworkdb", "probekey", "id"},
            {"sqmnetworkdb", "probentpinfo", "id"}};
        Class<?>[] tools = {FtpParamCipherUpdater.class, GrpcTemplateCipherUpdater.class, CipherUpdater.class,
            CipherUpdater.class, PuerBaseInvCipherUpdater.class, PuerBaseInvCipherUpdater.class,
            ProbeCipherUpdate.class, ProbeCipherUpdate.class, ProbeCipherUpdate.class};
        for (int i = 0; i < tools.length; i++) {
            // Re-creating the tables drops the previous pass's trigger and restores any values
            // that pass already changed.
            tables(old);
            refuseUpdateOf(refusals[i][0], refusals[i][1], refusals[i][2], "2");
            assertFails(tools[i]);
        }
    }

    @Test
    void aTableThatCannotBeReadEndsEachToolWithAnError() throws Exception {
        // Parallel to tools: entry i is the table dropped before tools[i] runs; tables restores it
        // on the next pass.
        String[][] missing = {{"trafficcollectordb", "ftpconfig"}, {"trafficcollectordb", "tbl_grpc_template_details"},
            {"puerbaseinv", "nongatewayneconfig"}, {"puerbaseinv", "tbl_inv_commonpara"},
            {"puerbaseinv", "tbl_inv_commonparatemplate"}, {"sqmnetworkdb", "probeinterfaceext"},
            {"sqmnetworkdb", "probekey"}, {"sqmnetworkdb", "probentpinfo"}};
        Class<?>[] tools = {FtpParamCipherUpdater.class, GrpcTemplateCipherUpdater.class, CipherUpdater.class,
            PuerBaseInvCipherUpdater.class, PuerBaseInvCipherUpdater.class, ProbeCipherUpdate.class,
            ProbeCipherUpdate.class, ProbeCipherUpdate.class};
        for (int i = 0; i < tools.length; i++) {
            tables(ToolRunner.encrypt("old"));
            sql(missing[i][0], "drop table " + missing[i][1]);
            assertFails(tools[i]);
        }
    }

    @Test
    void pmNbiCertConfigFirstEntryIsReEncrypted() throws Exception {
        String old = ToolRunner.encrypt("pmnbi");
        Path file = root.resolve("etc/ssl/pmnbicerts/nmcertconfig.json");
        Files.createDirectories(file.getParent());
        // Two entries in certInfoLst: the first holds trustStorePwd and keyPassword, the second
        // only keyPassword.
        Files.writeString(file, "{\"certInfoLst\":[{\"name\":\"client\",\"trustStorePwd\":\"" + old
                + "\",\"keyPassword\":\"" + old + "\"},{\"name\":\"server\",\"keyPassword\":\"" + old + "\"}]}");
        ToolRunner.run(PmNbiCertUpdater.class, props, null);
        var list = JsonUtil.getMapper().readTree(file.toFile()).get("certInfoLst");
        for (String field : new String[] {"trustStorePwd", "keyPassword"}) {
            assertNotEquals(old, list.get(0).get(field).asText());
            assertEquals("pmnbi", ToolRunner.decrypt(list.get(0).get(field).asText()));
        }
        assertEquals("client", list.get(0).get("name").asText());
        // Only the first entry is rewritten; the second entry's keyPassword keeps the old
        // ciphertext.
        assertEquals(old, list.get(1).get("keyPassword").asText());
    }
}
