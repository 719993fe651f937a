/*
 * Builds a throwaway SSL tree in a temporary folder. It holds PKCS12 and JKS key stores, PEM
 * exports, a trust store, and manifest and certConfig.xml files that carry the store password only
 * in the form ToolRunner.encrypt returns. makeStores runs once and fills the static sslRoot and
 * serverContext that every test reads. Each context or factory built from the tree then goes
 * through handshake, which demands a client certificate, so a pass shows that both its key side
 * and its trust side loaded. The HTTP factory goes through layered instead, which checks the
 * server's name.
 */
package com.misara.cbb.common.ssl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.misara.cbb.common.KeyTool;
import com.misara.cbb.common.ToolRunner;
import com.misara.cbb.common.ssl.cert.CertificateConfigMgr;
import com.misara.cbb.common.ssl.util.SslContextUtil;
import com.misara.cbb.common.util.SSLUtil;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * SSL contexts built from the stores and encrypted passwords the platform lays out; each one is
 * shown to work by a TLS handshake on 127.0.0.1 with client authentication.
 */
class SslContextsTest {
    /**
     * The one password for every store and key made here; the config files carry only its
     * encrypted form.
     */
    private static final String PASS = "store-pass-1";

    private static Path sslRoot;

    /**
     * Server side of most handshakes, built from trust.jks and server.p12.
     */
    private static SSLContext serverContext;

    @BeforeAll
    static void makeStores() throws Exception {
        Path root = Files.createTempDirectory("ssl");
        sslRoot = root.resolve("etc/ssl");
        // Both properties are set before anything reads them. DefaultEnvUtil returns them as
        // ossRoot and sslRoot, and CipherManager keeps its key files under ossRoot/etc/cipher, so
        // keys made during the run stay inside the temporary folder.
        System.setProperty("ossRoot", root.toString());
        System.setProperty("sslRoot", sslRoot.toString());
        Path internal = Files.createDirectories(sslRoot.resolve("internal"));
        KeyTool.keyStore(internal.resolve("server.p12"), "PKCS12", PASS, "server");
        Path pem = KeyTool.pem(internal.resolve("server.p12"), PASS, "server", internal.resolve("trust.pem"));
        KeyTool.trustStore(pem, PASS, "server", internal.resolve("trust.jks"));
        KeyTool.keyStore(internal.resolve("server.jks"), "JKS", PASS, "server");
        Path jksPem = KeyTool.pem(internal.resolve("server.jks"), PASS, "server", internal.resolve("jks.pem"));
        // Second call on the same trust.jks, under the alias jks and with the certificate exported
        // from server.jks; the jks certConfig.xml names trust.jks, so the JKS handshake relies on
        // this entry.
        KeyTool.trustStore(jksPem, PASS, "jks", internal.resolve("trust.jks"));
        String cipher = ToolRunner.encrypt(PASS);
        // Lists only trust.jks and server.p12, both with the same encrypted password.
        Files.writeString(internal.resolve("manifest.json"), "{\"filelist\":{\"trust.jks\":{\"storePass\":\"" + cipher
                + "\"},\"server.p12\":{\"storePass\":\"" + cipher + "\"}}}");
        // The gradedeploy/certificate config pairs server.p12 with trust.pem, and the jks config
        // pairs server.jks with trust.jks; both paths start at internal/ under sslRoot.
        for (String dir : new String[] {"gradedeploy/certificate", "jks"}) {
            boolean jks = "jks".equals(dir);
            Files.createDirectories(sslRoot.resolve(dir));
            Files.writeString(sslRoot.resolve(dir + "/certConfig.xml"), "<certConfig>"
                    + "<keystore isRelativePath=\"true\">internal/" + (jks ? "server.jks" : "server.p12") + "</keystore>"
                    + "<trust isRelativePath=\"true\">internal/" + (jks ? "trust.jks" : "trust.pem") + "</trust>"
                    + "<keypassword>" + cipher + "</keypassword></certConfig>");
        }
        // The streams close when this block ends, so getSslContext must finish reading both before
        // it returns.
        try (InputStream trust = Files.newInputStream(internal.resolve("trust.jks"));
             InputStream key = Files.newInputStream(internal.resolve("server.p12"))) {
            serverContext = SslContextUtil.getSslContext(trust, key);
        }
    }

    /** A server socket from serverSide and a client socket from client complete a handshake. */
    private static void handshake(SSLContext serverSide, SSLSocketFactory client) throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 1 serves the single client.
        try (SSLServerSocket server = (SSLServerSocket) serverSide.getServerSocketFactory()
                .createServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            // With client auth required, the handshake fails unless the client presents a
            // certificate the server trusts, so the client's key store is checked too.
            server.setNeedClientAuth(true);
            // accept blocks, so it runs on another thread; a failure is wrapped so that get below
            // rethrows it and the test fails.
            CompletableFuture<Integer> served = CompletableFuture.supplyAsync(() -> {
                try (SSLSocket socket = (SSLSocket) server.accept()) {
                    socket.startHandshake();
                    return socket.getInputStream().read();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            try (SSLSocket socket = (SSLSocket) client.createSocket("127.0.0.1", server.getLocalPort())) {
                socket.startHandshake();
                socket.getOutputStream().write(7);
                socket.getOutputStream().flush();
                // Byte 7 arriving shows data crossed the agreed session; the 30-second limit keeps
                // a stuck server from hanging the run.
                assertEquals(7, served.get(30, TimeUnit.SECONDS));
            }
        }
    }

    @Test
    void sslContextUtilContextHandshakes() throws Exception {
        // The same context sits on both ends, so the server.p12 key serves both sides and
        // trust.jks must trust it.
        handshake(serverContext, serverContext.getSocketFactory());
    }

    @Test
    void sslUtilFactoriesFromCertConfigHandshake() throws Exception {
        String jksConf = sslRoot.resolve("jks/certConfig.xml").toString();
        SSLContext jksContext = SSLUtil.createContext(jksConf, sslRoot.toString());
        handshake(jksContext, SSLUtil.createSocFactoryWithJks(jksConf, sslRoot.toString()));

        handshake(serverContext, SSLUtil.createSSLSocketFactory(SSLUtil.SSLCertificate.ADAPTER_SSL_CERTIFICATE));
        String pkcsConf = sslRoot.resolve("gradedeploy/certificate/certConfig.xml").toString();
        // Same server.p12 key, but trust.pem on the trust side.
        handshake(serverContext, SSLUtil.createSocFactoryWithPkcsJks(pkcsConf, sslRoot.toString()));

        SSLConnectionSocketFactory httpsFactory = SSLUtil.createSSLConnSocketFactory(pkcsConf);
        assertNotNull(layered(httpsFactory, "127.0.0.1").getPeerCertificates()[0]);
        // the server's certificate names 127.0.0.1 only
        assertThrows(SSLPeerUnverifiedException.class, () -> layered(httpsFactory, "localhost"));
    }

    /** The session of a TLS connection that factory layers over a plain one to a local server called host. */
    private static SSLSession layered(SSLConnectionSocketFactory factory, String host) throws Exception {
        // No client auth here, so only the client's check of the server is under test.
        try (SSLServerSocket server = (SSLServerSocket) serverContext.getServerSocketFactory()
                .createServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            CompletableFuture.runAsync(() -> {
                try (SSLSocket socket = (SSLSocket) server.accept()) {
                    socket.startHandshake();
                } catch (Exception e) {
                    // the client may refuse the server once the handshake is done
                }
            });
            // createLayeredSocket wraps an already open connection, so a plain socket connects
            // first.
            Socket plain = new Socket();
            plain.connect(new InetSocketAddress("127.0.0.1", server.getLocalPort()));
            // host is only the name checked against the certificate; the connection always goes to
            // 127.0.0.1.
            try (Socket tls = factory.createLayeredSocket(plain, host, server.getLocalPort(), null)) {
                return ((SSLSocket) tls).getSession();
            }
        }
    }

    @Test
    void certificateConfigNamesClientAndServerEntries() throws Exception {
        Files.createDirectories(sslRoot.resolve("pmnbicerts"));
        Files.writeString(sslRoot.resolve("pmnbicerts/nmcertconfig.json"), "{\"certInfoLst\":["
                + "{\"type\":1,\"keyStorePath\":\"client.p12\",\"keyStoreType\":\"PKCS12\",\"trustStorePath\":\"ca.jks\"},"
                + "{\"type\":2,\"keyStorePath\":\"server.p12\",\"keyPassword\":\"x\"}]}");
        // The asserts tie the type 1 entry to getClient and the type 2 entry to getServer.
        assertEquals("client.p12", CertificateConfigMgr.getInstance().getClient().getKeyStorePath());
        assertEquals("ca.jks", CertificateConfigMgr.getInstance().getClient().getTrustStorePath());
        assertEquals("server.p12", CertificateConfigMgr.getInstance().getServer().getKeyStorePath());
    }
}
