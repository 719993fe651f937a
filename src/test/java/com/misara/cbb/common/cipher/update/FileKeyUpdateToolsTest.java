/*
 * Exercises the tools that re-encrypt stored secrets under the current key. Each test writes
 * config files under a JUnit temp directory and runs a tool through ToolRunner. It then reads the
 * files back and decrypts them with ToolRunner, checking that the cipher text changed while the
 * plain value stayed the same. setUp points ToolRunner's OSS root and the appRoot and appLogDir
 * system properties at that directory before every test, and props hands the same paths to each
 * tool run. Small builders (certConfig, manifest) write the inputs, and readers (keyPassword,
 * entry, assertReEncrypted) check the results.
 */
package com.misara.cbb.common.cipher.update;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.misara.cbb.common.ToolRunner;
import com.misara.cbb.common.cipher.update.adapt.CertCipherUpdater;
import com.misara.cbb.common.migrate.Migrate;
import com.misara.cbb.common.util.AESTool;
import com.misara.cbb.common.util.JsonUtil;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileKeyUpdateToolsTest {
    @TempDir
    Path root;

    /**
     * Paths every tool run receives; all four point at the temp root, so config, share, OSS and
     * log files land in one tree that JUnit removes afterwards.
     */
    private Map<String, String> props;

    @BeforeEach
    void setUp() {
        // ToolRunner's encrypt and decrypt work under the OSS root set here; the migrate test
        // relies on this by switching roots and switching back.
        ToolRunner.useOssRoot(root);
        System.setProperty("appRoot", root.toString());
        System.setProperty("appLogDir", root.toString());
        props = Map.of("appRoot", root.toString(), "appShareDir", root.toString(), "ossRoot", root.toString(),
                "appLogDir", root.toString());
    }

    /**
     * Writes a minimal certConfig.xml with the given keypassword text and a fixed keystore
     * element, so a test can check both that the password changes and that the other element
     * survives.
     */
    private Path certConfig(String keyPassword) throws Exception {
        Path file = root.resolve("etc/conf/certificate/certConfig.xml");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<certConfig><keystore>server.p12</keystore>"
                + "<keypassword>" + keyPassword + "</keypassword></certConfig>\n");
        return file;
    }

    /**
     * Cuts the text between the first opening and closing keypassword tags; 13 is the length of
     * the opening tag, and an empty element yields an empty string.
     */
    private static String keyPassword(Path file) throws Exception {
        String xml = Files.readString(file);
        return xml.substring(xml.indexOf("<keypassword>") + 13, xml.indexOf("</keypassword>"));
    }

    /**
     * The stored cipher must change yet still decrypt to the same secret, and the keystore element
     * beside it must remain.
     */
    @Test
    void certConfigKeyPasswordIsReEncrypted() throws Exception {
        String old = ToolRunner.encrypt("cert-secret");
        Path file = certConfig(old);
        ToolRunner.run(MBBConfigCipherUpdate.class, props, null);
        String now = keyPassword(file);
        assertNotEquals(old, now);
        assertEquals("cert-secret", ToolRunner.decrypt(now));
        assertTrue(Files.readString(file).contains("<keystore>server.p12</keystore>"));
    }

    /**
     * An empty keypassword has nothing to re-encrypt, so the file content must come back byte for
     * byte unchanged.
     */
    @Test
    void emptyKeyPasswordLeavesCertConfigAsItWas() throws Exception {
        Path file = certConfig("");
        byte[] before = Files.readAllBytes(file);
        ToolRunner.run(MBBConfigCipherUpdate.class, props, null);
        assertArrayEquals(before, Files.readAllBytes(file));
    }

    /**
     * Builds manifest.json under etc/ssl/<dir> from entries taken three at a time as name,
     * storePass and keyPass, and gives every entry type PKCS12. For example ("a.p12", "s", "k")
     * gives a filelist holding a.p12 with storePass s, keyPass k and type PKCS12. The array length
     * must be a multiple of three, or entries[i + 1] or entries[i + 2] throws. Values are spliced
     * in without escaping, so they must not contain quotes.
     */
    private Path manifest(String dir, String... entries) throws Exception {
        StringBuilder json = new StringBuilder("{\"filelist\":{");
        for (int i = 0; i < entries.length; i += 3) {
            // The comma goes before every entry except the first.
            json.append(i == 0 ? "" : ",").append('"').append(entries[i]).append("\":{\"storePass\":\"")
                    .append(entries[i + 1]).append("\",\"keyPass\":\"").append(entries[i + 2])
                    .append("\",\"type\":\"PKCS12\"}");
        }
        Path file = root.resolve("etc/ssl/" + dir + "/manifest.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, json.append("}}").toString());
        return file;
    }

    /**
     * Reads the manifest back and returns filelist.<name>; for an absent name get gives null, so
     * any later get on it would throw.
     */
    private static JsonNode entry(Path manifest, String name) throws Exception {
        return JsonUtil.getMapper().readTree(manifest.toFile()).get("filelist").get(name);
    }

    /**
     * Both passwords must differ from the old cipher text yet decrypt to store-<name> and
     * key-<name>, the plain values the tests encrypt, and the type field must be kept.
     */
    private static void assertReEncrypted(Path manifest, String name, String oldStore, String oldKey) throws Exception {
        JsonNode node = entry(manifest, name);
        assertNotEquals(oldStore, node.get("storePass").asText());
        assertNotEquals(oldKey, node.get("keyPass").asText());
        assertEquals("store-" + name, ToolRunner.decrypt(node.get("storePass").asText()));
        assertEquals("key-" + name, ToolRunner.decrypt(node.get("keyPass").asText()));
        assertEquals("PKCS12", node.get("type").asText());
    }

    /**
     * The kafka.p12 entry is re-encrypted, while trust.jks, whose storePass does not decrypt,
     * keeps its value; the tool logs the decrypt error and still ends with the success line.
     */
    @Test
    void kafkaManifestIsReEncryptedAndUndecryptableValueKept() throws Exception {
        String store = ToolRunner.encrypt("store-kafka.p12");
        String key = ToolRunner.encrypt("key-kafka.p12");
        Path file = manifest("analyzerkafka", "kafka.p12", store, key, "trust.jks", "not-a-cipher", "");
        ToolRunner.run(KafkaCipherUpdater.class, props, null);
        assertReEncrypted(file, "kafka.p12", store, key);
        assertEquals("not-a-cipher", entry(file, "trust.jks").get("storePass").asText());
        // The log is written to appLogDir, here the temp root, and its last line must end with
        // CRLF.
        String log = Files.readString(root.resolve("cmd.updateKey.sh.log"));
        assertTrue(log.contains("decrypt error.") && log.endsWith("update config cipher success\r\n"), log);

        // without its log folder the update still runs
        String again = entry(file, "kafka.p12").get("storePass").asText();
        // With appLogDir pointing at a folder that does not exist, the run must still exit with 0
        // and change the cipher again.
        Map<String, String> noLogDir = new java.util.HashMap<>(props);
        noLogDir.put("appLogDir", root.resolve("missing").toString());
        assertEquals(0, ToolRunner.status(KafkaCipherUpdater.class, noLogDir));
        assertNotEquals(again, entry(file, "kafka.p12").get("storePass").asText());
    }

    @Test
    void nbiUpdaterReEncryptsServerP12ThenKafka() throws Exception {
        String store = ToolRunner.encrypt("store-server.p12");
        String key = ToolRunner.encrypt("key-server.p12");
        String other = ToolRunner.encrypt("store-other.p12");
        Path alarm = manifest("northalarm", "server.p12", store, key, "other.p12", other, other);
        String kStore = ToolRunner.encrypt("store-kafka.p12");
        String kKey = ToolRunner.encrypt("key-kafka.p12");
        Path kafka = manifest("analyzerkafka", "kafka.p12", kStore, kKey);
        ToolRunner.run(NBICipherUpdater.class, props, null);
        assertReEncrypted(alarm, "server.p12", store, key);
        assertEquals(other, entry(alarm, "other.p12").get("storePass").asText());
        assertReEncrypted(kafka, "kafka.p12", kStore, kKey);

        // an alarm manifest without server.p12 has nothing to re-encrypt; Kafka's still is
        manifest("northalarm", "other.p12", other, other);
        // Rewriting the Kafka manifest resets it to the original ciphers, so the second
        // assertReEncrypted compares against kStore and kKey again.
        kafka = manifest("analyzerkafka", "kafka.p12", kStore, kKey);
        assertEquals(0, ToolRunner.status(NBICipherUpdater.class, props));
        assertReEncrypted(kafka, "kafka.p12", kStore, kKey);
    }

    @Test
    void phyTopoUpdaterReEncryptsPmNbiServerP12() throws Exception {
        String store = ToolRunner.encrypt("store-server.p12");
        String key = ToolRunner.encrypt("key-server.p12");
        Path file = manifest("pmnbicerts", "server.p12", store, key);
        ToolRunner.run(PhyTopoCipherUpdater.class, props, null);
        assertReEncrypted(file, "server.p12", store, key);

        Files.delete(file);
        assertNotEquals(0, ToolRunner.status(PhyTopoCipherUpdater.class, props));
    }

    @Test
    void certCipherUpdaterReEncryptsKafkaManifest() throws Exception {
        String store = ToolRunner.encrypt("store-kafka.p12");
        String key = ToolRunner.encrypt("key-kafka.p12");
        Path file = manifest("analyzerkafka", "kafka.p12", store, key);
        ToolRunner.run(CertCipherUpdater.class, props, null);
        assertReEncrypted(file, "kafka.p12", store, key);
    }

    @Test
    void brokerPropertiesPasswordsAreReEncrypted() throws Exception {
        Path file = root.resolve("module/app_nbi/config/broker.properties");
        Files.createDirectories(file.getParent());
        String prefix = "com.misara.srv.nbi.stream.broker.kafka.ssl.";
        String[] keys = {"key.password", "keystore.password", "truststore.password"};
        Properties before = new Properties();
        for (String key : keys) {
            before.setProperty(prefix + key, ToolRunner.encrypt("plain-" + key));
        }
        before.setProperty("bootstrap.servers", "127.0.0.1:9092");
        try (var out = Files.newBufferedWriter(file)) {
            before.store(out, null);
        }
        new NBIConfigureKeyUpdate().updateCipher();
        Properties after = new Properties();
        try (var in = new InputStreamReader(new FileInputStream(file.toFile()), StandardCharsets.UTF_8)) {
            after.load(in);
        }
        for (String key : keys) {
            assertNotEquals(before.getProperty(prefix + key), after.getProperty(prefix + key));
            assertEquals("plain-" + key, ToolRunner.decrypt(after.getProperty(prefix + key)));
        }
        assertEquals("127.0.0.1:9092", after.getProperty("bootstrap.servers"));

        // a file that cannot be read is not overwritten
        Files.delete(file);
        assertThrows(UncheckedIOException.class, () -> new NBIConfigureKeyUpdate().updateCipher());
        assertFalse(Files.exists(file));
    }

    @Test
    void migrateDecryptsWithGivenKeysAndEncryptsUnderCurrentKey() throws Exception {
        Path oldRoot = root.resolve("old");
        ToolRunner.useOssRoot(oldRoot);
        String oldCipher = ToolRunner.encrypt("migrated");
        Path rootKey = oldRoot.resolve("etc/cipher/root.key");
        Path workKey = oldRoot.resolve("etc/cipher/common_shared.key");
        // Switching back makes both Migrate's output and the decrypt check use the current root's
        // key.
        ToolRunner.useOssRoot(root);

        String out = ToolRunner.run(Migrate.class, props, oldCipher + "\n", "-rk", rootKey.toString(), "-wk",
                workKey.toString()).trim();
        assertEquals("migrated", ToolRunner.decrypt(out));

        // With -wk left out Migrate prints nothing.
        assertEquals("", ToolRunner.run(Migrate.class, props, oldCipher + "\n", "-rk", rootKey.toString()));

        // start runs Migrate on the test class path and returns both output and exit status; a
        // root key path that does not exist gives no output and a non-zero status.
        ToolRunner.Result missingKey = ToolRunner.start(System.getProperty("java.class.path"), Migrate.class, props,
                oldCipher + "\n", "-rk", root.resolve("none.key").toString(), "-wk", workKey.toString());
        assertEquals("", missingKey.out());
        assertNotEquals(0, missingKey.status());
    }

    @Test
    void aesToolRoundTrips() throws Exception {
        String cipher = AESTool.encrypt("plain text");
        assertNotEquals("plain text", cipher);
        assertEquals("plain text", AESTool.decrypt(cipher));
        char[] chars = AESTool.encrypt("chars".toCharArray());
        assertArrayEquals("chars".toCharArray(), AESTool.decrypt(chars));
        assertEquals(null, AESTool.decrypt("garbage".toCharArray()));
    }
}
