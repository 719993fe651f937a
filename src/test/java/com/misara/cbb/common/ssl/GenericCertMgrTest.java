package com.misara.cbb.common.ssl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.misara.cbb.common.KeyTool;
import com.misara.cbb.common.PlatformServer;
import com.misara.cbb.common.ToolRunner;
import com.misara.cbb.common.ssl.cert.snb.DefaultCertChangeListenner;
import com.misara.cbb.common.ssl.cert.snb.GenericCertMgr;
import com.misara.cbb.common.ssl.cert.snb.SNBCertMgmt;
import com.misara.cbb.common.ssl.cert.snb.rsp.Cert;
import com.misara.cbb.common.ssl.cert.snb.rsp.ServiceCerts;
import com.misara.cbb.common.ssl.model.PresetedCerts;
import com.misara.cbb.common.util.JsonUtil;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * GenericCertMgr and SNBCertMgmt against a local HTTP server standing in for SNB, with real
 * PKCS12/JKS stores and X.509 certificates.
 */
class GenericCertMgrTest {
    private static final String PASS = "snb-pass-1";

    private static Path share;

    private static String storeCipher;

    private static String p12;

    private static String pem;

    private static String crl;

    private static String jks;

    private static volatile int returnCode;

    private static PlatformServer snb;

    @BeforeAll
    static void layOut() throws Exception {
        Path root = Files.createTempDirectory("snb");
        share = root.resolve("share");
        for (String[] p : new String[][] {{"appRoot", "app"}, {"appShareDir", "share"}, {"ossRoot", "oss"}}) {
            System.setProperty(p[0], root.resolve(p[1]).toString());
        }
        System.setProperty("processName", "certproc");
        Path work = Files.createDirectories(root.resolve("work"));
        Path p12File = KeyTool.keyStore(work.resolve("server.p12"), "PKCS12", PASS, "svc-a");
        Path pemFile = KeyTool.pem(p12File, PASS, "svc-a", work.resolve("trust.cer"));
        Path jksFile = KeyTool.keyStore(work.resolve("kafka.jks"), "JKS", PASS, "kafka");
        KeyTool.run("-gencrl", "-file", work.resolve("crl.der").toString(), "-id", "1", "-alias", "svc-a",
                "-keystore", p12File.toString(), "-storepass", PASS);
        p12 = b64(p12File);
        pem = b64(pemFile);
        jks = b64(jksFile);
        crl = b64(work.resolve("crl.der"));
        storeCipher = ToolRunner.encrypt(PASS);

        Path config = Files.createDirectories(root.resolve("app/module/cert_service")).resolve("cert_service_config.json");
        Files.writeString(config, "["
                + service("svcA", "svcA/", "PKCS12", "\"server.p12\",\"trust.cer\"") + ","
                + service("AnalyzerKafkaService_client_01", "kafka/", "JKS",
                        "\"clientKeyStore\",\"clientTrustStore\",\"crl.pem\"") + ","
                + service("svcX", "svcX/", "PKCS12", "\"../escape.cer\"") + "]");
        Path preset = Files.createDirectories(share.resolve("svcA/preset"));
        Files.copy(p12File, preset.resolve("server.p12"));
        Files.copy(pemFile, preset.resolve("trust.cer"));
        Files.writeString(preset.resolve("manifest.json"), "{\"filelist\":{\"server.p12\":{\"storePass\":\""
                + storeCipher + "\",\"keyPass\":\"" + storeCipher + "\"}}}");
        Files.writeString(share.resolve("svcA/manifest.json"),
                "{\"filelist\":{\"server.p12\":{\"storePass\":\"old\",\"format\":\"PKCS12\"}}}");
        Files.createDirectories(share.resolve("kafka"));
        Files.createDirectories(share.resolve("svcX"));

        snb = new PlatformServer(r -> new PlatformServer.Reply(200, answer(r)));
    }

    @AfterAll
    static void stop() {
        snb.close();
    }

    private static String b64(Path file) throws Exception {
        return Base64.getEncoder().encodeToString(Files.readAllBytes(file));
    }

    private static String service(String id, String path, String storeType, String whiteList) {
        return "{\"serviceId\":\"" + id + "\",\"serviceName\":\"" + id + "\",\"desc\":\"d-" + id
                + "\",\"needRegist\":true,\"path\":\"" + path + "\",\"certWhiteList\":[" + whiteList
                + "],\"spCertType\":{\"storeType\":\"" + storeType + "\"}}";
    }

    private static String cert(String name, String type, String format, String content) {
        return "{\"certName\":\"" + name + "\",\"certType\":\"" + type + "\",\"fileFormat\":\"" + format
                + "\",\"content\":\"" + content + "\",\"storePass\":\"" + storeCipher + "\"}";
    }

    private static String answer(PlatformServer.Request r) {
        if (!r.path().endsWith("/certs")) {
            return "{\"returnCode\":" + returnCode + "}";
        }
        String certs;
        String label;
        if (r.body().contains("\"svcA\"")) {
            label = "L1";
            certs = cert("server.p12", "KEY", "PKCS12", p12) + "," + cert("trust.cer", "TRUST", "PEM", pem) + ","
                    + cert("other.cer", "TRUST", "PEM", pem);
        } else if (r.body().contains("AnalyzerKafka")) {
            label = "K1";
            certs = cert("serverKeyStore", "KEY", "JKS", jks) + "," + cert("serverTrustStore", "TRUST", "PEM", pem)
                    + "," + cert("crl.pem", "CRL", "DER", crl);
        } else if (r.body().contains("svcX")) {
            label = "";
            certs = "";
        } else {
            return "{\"returnCode\":7,\"error\":[{\"errorCode\":\"e1\",\"message\":\"no such service\"}]}";
        }
        return "{\"returnCode\":0,\"data\":{\"serviceId\":\"x\",\"lastLabel\":\"" + label + "\",\"certs\":[" + certs + "]}}";
    }

    private static List<PlatformServer.Request> sent(String pathEnd) {
        return snb.received.stream().filter(r -> r.path().endsWith(pathEnd)).toList();
    }

    @Test
    void managerRegistersPresetsThenWritesNewCertsAndFeedsBack() throws Exception {
        returnCode = 0;
        snb.received.clear();
        GenericCertMgr mgr = new GenericCertMgr();
        mgr.addCertChangeListener("svcA", new DefaultCertChangeListenner());
        mgr.init();
        try {
            JsonNode regist = JsonUtil.getMapper().readTree(sent("/v1/service").get(0).body());
            assertEquals(3, regist.size());
            JsonNode preset = JsonUtil.getMapper().readTree(sent("/v1/preseted-cert").get(0).body());
            assertEquals("svcA", preset.get("serviceId").asText());
            assertEquals(2, preset.get("defaultCerts").size());
            for (JsonNode c : preset.get("defaultCerts")) {
                boolean key = c.get("certName").asText().equals("server.p12");
                assertEquals(key ? "KEY" : "TRUST", c.get("certType").asText());
                assertEquals(key ? PASS : "", c.get("storePass").asText());
                assertEquals("PKCS12", c.get("fileFormat").asText());
                assertEquals("d-svcA", c.get("remark").asText());
            }

            long deadline = System.currentTimeMillis() + 40_000;
            while (sent("/status").size() < 2 && System.currentTimeMillis() < deadline) {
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
        assertTrue(Files.readString(share.resolve("svcA/trust.cer")).startsWith("-----BEGIN CERTIFICATE-----"));
        assertFalse(Files.exists(share.resolve("svcA/other.cer")));
        JsonNode manifest = JsonUtil.getMapper().readTree(share.resolve("svcA/manifest.json").toFile());
        assertEquals(storeCipher, manifest.at("/filelist/server.p12/storePass").asText());
        assertEquals(storeCipher, manifest.at("/filelist/server.p12/keyPass").asText());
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

        Map<String, String> labels = new HashMap<>();
        for (PlatformServer.Request r : sent("/status")) {
            JsonNode status = JsonUtil.getMapper().readTree(r.body());
            assertEquals(0, status.get("code").asInt(), r.body());
            assertEquals("certproc", status.get("processName").asText());
            labels.put(status.get("serviceId").asText(), status.get("lastLabel").asText());
        }
        assertEquals(Map.of("svcA", "L1", "AnalyzerKafkaService_client_01", "K1"), labels);
    }

    @Test
    void snbCallsHandBackTheirCodes() throws Exception {
        returnCode = 5;
        assertEquals(5, SNBCertMgmt.registCerts());
        assertEquals(5, SNBCertMgmt.presetCert(new PresetedCerts("svcA",
                List.of(new com.misara.cbb.common.ssl.model.PresetedCertInfo()))));
        assertEquals(0, SNBCertMgmt.presetCert(new PresetedCerts("svcA", List.of())));
        returnCode = 0;
        ServiceCerts v1 = SNBCertMgmt.queryV1Certs("svcA");
        assertEquals("L1", v1.getLastLabel());
        assertEquals(3, v1.getCerts().size());
        ServiceCerts v2 = SNBCertMgmt.queryV2Certs();
        assertEquals("/rest/snbcertmgmt/v2/certs", snb.last().path());
        assertTrue(snb.last().body().contains("8e3a18ec-d627-4f8c-933e-fc016e9e4f9a"));
        assertEquals(null, v2.getLastLabel());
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
        int before = sent("/status").size();
        assertFalse(mgr.checkCertWhiteList("svcA", "L9", List.of(key)));
        JsonNode status = JsonUtil.getMapper().readTree(sent("/status").get(before).body());
        assertEquals(1, status.get("code").asInt());
        assertEquals("[trust.cer] not in trustList", status.get("message").asText());

        key.setStorePass(ToolRunner.encrypt("wrong-pass"));
        assertThrows(ServiceException.class, () -> mgr.writeKeyStore2File("svcA", key));
    }
}
