/*
 * Drives GenericCertMgr and SNBCertMgmt over HTTP against standin.PlatformServer, using real
 * stores made with KeyTool. layOut runs once: it sets appRoot, appShareDir and ossRoot under a
 * temp directory and makes a PKCS12 store with alias svc-a and its PEM certificate. It writes
 * cert_service_config.json with three services, lays out svcA's preset files and an older
 * manifest, and puts the Kafka client's store, trust file, CRL and certs.json under the server's
 * data directory. Last, it starts the server and points restBaseUrl at it. Status reports build up
 * across tests, so checks compare the statuses() count before and after.
 */
package com.misara.cbb.common.ssl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.misara.cbb.common.KeyTool;
import com.misara.cbb.common.ToolRunner;
import com.misara.cbb.common.ssl.cert.snb.DefaultCertChangeListenner;
import com.misara.cbb.common.ssl.cert.snb.GenericCertMgr;
import com.misara.cbb.common.ssl.cert.snb.SNBCertMgmt;
import com.misara.cbb.common.ssl.cert.snb.rsp.Cert;
import com.misara.cbb.common.ssl.model.PresetedCerts;
import com.misara.cbb.common.util.JsonUtil;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * GenericCertMgr and SNBCertMgmt against the platform stand-in standin.PlatformServer answering as
 * SNB, with real PKCS12/JKS stores and X.509 certificates.
 */
class GenericCertMgrTest {
    /**
     * A single password opens every store here; it is used in plain form for KeyStore.load and
     * certs.json, and encrypted with ToolRunner in the manifests.
     */
    private static final String PASS = "snb-pass-1";

    private static Path share;

    private static Path data;

    /**
     * p12, pem and crl hold the Base64 of the generated files, the form a Cert's content takes.
     */
    private static String p12;

    private static String pem;

    private static String crl;

    private static standin.PlatformServer snb;

    @BeforeAll
    static void layOut() throws Exception {
        Path root = Files.createTempDirectory("snb");
        share = root.resolve("share");
        for (String[] p : new String[][] {{"appRoot", "app"}, {"appShareDir", "share"}, {"ossRoot", "oss"}}) {
            System.setProperty(p[0], root.resolve(p[1]).toString());
        }
        // Every status report the manager sends must carry this process name.
        System.setProperty("processName", "certproc");
        Path work = Files.createDirectories(root.resolve("work"));
        Path p12File = KeyTool.keyStore(work.resolve("server.p12"), "PKCS12", PASS, "svc-a");
        Path pemFile = KeyTool.pem(p12File, PASS, "svc-a", work.resolve("trust.cer"));
        p12 = b64(p12File);
        pem = b64(pemFile);

        // svcA white-lists a PKCS12 store and a trust file, the Kafka client white-lists JKS
        // stores and a CRL, and svcX white-lists only a name that climbs out of its folder.
        Path config = Files.createDirectories(root.resolve("app/module/cert_service")).resolve("cert_service_config.json");
        Files.writeString(config, "["
                + service("svcA", "svcA/", "PKCS12", "\"server.p12\",\"trust.cer\"") + ","
                + service("AnalyzerKafkaService_client_01", "kafka/", "JKS",
                        "\"clientKeyStore\",\"clientTrustStore\",\"crl.pem\"") + ","
                + service("svcX", "svcX/", "PKCS12", "\"../escape.cer\"") + "]");
        // The preset folder holds the files plus a manifest with encrypted passwords. The svcA
        // manifest beside it starts with a plain storePass and a format field; the first test
        // expects ciphers there afterwards, with format kept.
        Path preset = Files.createDirectories(share.resolve("svcA/preset"));
        Files.copy(p12File, preset.resolve("server.p12"));
        Files.copy(pemFile, preset.resolve("trust.cer"));
        String storeCipher = ToolRunner.encrypt(PASS);
        Files.writeString(preset.resolve("manifest.json"), "{\"filelist\":{\"server.p12\":{\"storePass\":\""
                + storeCipher + "\",\"keyPass\":\"" + storeCipher + "\"}}}");
        Files.writeString(share.resolve("svcA/manifest.json"),
                "{\"filelist\":{\"server.p12\":{\"storePass\":\"old\",\"format\":\"PKCS12\"}}}");
        Files.createDirectories(share.resolve("kafka"));
        Files.createDirectories(share.resolve("svcX"));

        data = root.resolve("platform");
        // certs.json lists the server-side names and types for the Kafka client; the test later
        // finds the KEY store written as kafka/clientKeyStore and the TRUST PEM turned into a JKS
        // kafka/clientTrustStore.
        Path kafka = Files.createDirectories(data.resolve("snb/AnalyzerKafkaService_client_01"));
        KeyTool.keyStore(kafka.resolve("serverKeyStore"), "JKS", PASS, "kafka");
        Files.copy(pemFile, kafka.resolve("serverTrustStore"));
        // The CRL is issued with the svc-a key, and its Base64 is kept so that kafka/crl.pem can
        // be compared byte for byte later.
        KeyTool.run("-gencrl", "-file", kafka.resolve("crl.pem").toString(), "-id", "1", "-alias", "svc-a",
                "-keystore", p12File.toString(), "-storepass", PASS);
        crl = b64(kafka.resolve("crl.pem"));
        Files.writeString(kafka.resolve("certs.json"), "[{\"certName\":\"serverKeyStore\",\"certType\":\"KEY\","
                + "\"fileFormat\":\"JKS\",\"storePass\":\"" + PASS + "\"},{\"certName\":\"serverTrustStore\","
                + "\"certType\":\"TRUST\",\"fileFormat\":\"PEM\"},{\"certName\":\"crl.pem\",\"certType\":\"CRL\"}]");
        // Port 0 takes any free port, and restBaseUrl sends the manager's REST calls to it.
        snb = standin.PlatformServer.start(0, data);
        System.setProperty("restBaseUrl", "http://127.0.0.1:" + snb.port());
    }

    @AfterAll
    static void stop() {
        snb.stop();
    }

    private static String b64(Path file) throws Exception {
        return Base64.getEncoder().encodeToString(Files.readAllBytes(file));
    }

    private static String service(String id, String path, String storeType, String whiteList) {
        // Builds one cert_service_config.json entry; whiteList is spliced in raw, so callers pass
        // names that are already quoted, and storeType lands in spCertType.
        return "{\"serviceId\":\"" + id + "\",\"serviceName\":\"" + id + "\",\"desc\":\"d-" + id
                + "\",\"needRegist\":true,\"path\":\"" + path + "\",\"certWhiteList\":[" + whiteList
                + "],\"spCertType\":{\"storeType\":\"" + storeType + "\"}}";
    }

    /** The certificate status reports the stand-in kept. */
    private static List<JsonNode> statuses() throws Exception {
        // Each line of status.jsonl is one JSON report; while the file is absent the list is
        // empty.
        Path file = data.resolve("snb/status.jsonl");
        List<JsonNode> reports = new ArrayList<>();
        for (String line : Files.exists(file) ? Files.readAllLines(file) : List.<String>of()) {
            reports.add(JsonUtil.getMapper().readTree(line));
        }
        return reports;
    }

    @Test
    void managerRegistersPresetsThenWritesNewCertsAndFeedsBack() throws Exception {
        int before = statuses().size();
        GenericCertMgr mgr = new GenericCertMgr();
        mgr.addCertChangeListener("svcA", new DefaultCertChangeListenner());
        mgr.init();
        try {
            long deadline = System.currentTimeMillis() + 40_000;
            while (statuses().size() < before + 2 && System.currentTimeMillis() < deadline) {
                Thread.sleep(200);
            }
        } finally {
            mgr.destroy();
        }
        KeyStore key = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(share.resolve("svcA/server.p12"))) {
            key.load(in, PASS.toCharArray());
        }
        assertTrue(key.isKeyEntry("svc-a"));
        // The written trust.cer equals the preset file plus one trailing newline.
        assertEquals(Files.readString(share.resolve("svcA/preset/trust.cer")) + "\n",
                Files.readString(share.resolve("svcA/trust.cer")));
        JsonNode manifest = JsonUtil.getMapper().readTree(share.resolve("svcA/manifest.json").toFile());
        assertEquals(PASS, ToolRunner.decrypt(manifest.at("/filelist/server.p12/storePass").asText()));
        assertEquals(PASS, ToolRunner.decrypt(manifest.at("/filelist/server.p12/keyPass").asText()));
        assertEquals("PKCS12", manifest.at("/filelist/server.p12/format").asText());

        KeyStore trust = KeyStore.getInstance("JKS");
        try (InputStream in = Files.newInputStream(share.resolve("kafka/clientTrustStore"))) {
            trust.load(in, PASS.toCharArray());
        }
        assertTrue(trust.isCertificateEntry("svc-a"));
        KeyStore kafkaKey = KeyStore.getInstance("JKS");
        try (InputStream in = Files.newInputStream(share.resolve("kafka/clientKeyStore"))) {
            kafkaKey.load(in, PASS.toCharArray());
        }
        assertTrue(kafkaKey.isKeyEntry("kafka"));
        assertEquals(crl, Base64.getEncoder().encodeToString(Files.readAllBytes(share.resolve("kafka/crl.pem"))));

        List<String> reported = new ArrayList<>();
        for (JsonNode status : statuses().subList(before, statuses().size())) {
            assertEquals(0, status.get("code").asInt(), status.toString());
            assertEquals("certproc", status.get("processName").asText());
            reported.add(status.get("serviceId").asText());
        }
        assertEquals(List.of("svcA", "AnalyzerKafkaService_client_01"), reported);
    }

    @Test
    void snbCallsHandBackTheirCodes() throws Exception {
        // presetCert returns 1 for an unknown service given one blank cert and 0 when the list is
        // empty, and querying an unknown service gives no last label.
        assertEquals(1, SNBCertMgmt.presetCert(new PresetedCerts("nope",
                List.of(new com.misara.cbb.common.ssl.model.PresetedCertInfo()))));
        assertEquals(0, SNBCertMgmt.presetCert(new PresetedCerts("nope", List.of())));
        assertNull(SNBCertMgmt.queryV1Certs("nope").getLastLabel());
    }

    @Test
    void localUpdatesRefuseEscapesMissingCertsAndWrongPasswords() throws Exception {
        GenericCertMgr mgr = new GenericCertMgr();
        Cert escape = new Cert();
        escape.setCertName("../escape.cer");
        escape.setCertType("TRUST");
        escape.setContent(pem);
        ServiceException refused = assertThrows(ServiceException.class,
                () -> mgr.updateLocalCerts("svcX", List.of(escape), new HashMap<>()));
        assertTrue(refused.getMessage().contains("invalid cert name"));
        assertFalse(Files.exists(share.resolve("escape.cer")));

        Cert key = new Cert();
        key.setCertName("server.p12");
        key.setCertType("KEY");
        key.setFileFormat("PKCS12");
        key.setContent(p12);
        int before = statuses().size();
        assertFalse(mgr.checkCertWhiteList("svcA", "L9", List.of(key)));
        JsonNode status = statuses().get(before);
        assertEquals(1, status.get("code").asInt());
        assertEquals("[trust.cer] not in trustList", status.get("message").asText());

        // This cipher decrypts, but to a password that does not open the PKCS12 content, so the
        // write throws.
        key.setStorePass(ToolRunner.encrypt("wrong-pass"));
        assertThrows(ServiceException.class, () -> mgr.writeKeyStore2File("svcA", key));

        Cert trusted = new Cert();
        trusted.setContent(pem);
        Cert broken = new Cert();
        broken.setContent(Base64.getEncoder().encodeToString("not a certificate".getBytes()));
        String kafka = "AnalyzerKafkaService_client_01";
        // One good write first, so the later failures have an existing trust.jks to leave intact.
        mgr.writeJksTrustStore2File(kafka, "trust.jks", ToolRunner.encrypt(PASS), List.of(trusted));
        // a cert that does not parse, or a password that does not decrypt, leaves the store as it was
        assertThrows(ServiceException.class,
                () -> mgr.writeJksTrustStore2File(kafka, "trust.jks", ToolRunner.encrypt(PASS), List.of(trusted, broken)));
        assertThrows(ServiceException.class,
                () -> mgr.writeJksTrustStore2File(kafka, "trust.jks", "not-a-cipher", List.of(trusted)));
        // The store must still load with PASS and hold svc-a, the alias the PEM was exported
        // under.
        KeyStore trust = KeyStore.getInstance("JKS");
        try (InputStream in = Files.newInputStream(share.resolve("kafka/trust.jks"))) {
            trust.load(in, PASS.toCharArray());
        }
        assertTrue(trust.isCertificateEntry("svc-a"));
    }
}
