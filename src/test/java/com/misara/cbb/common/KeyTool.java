/*
 * Builds test key material by running the keytool of the JDK that runs the tests, one process per
 * call. keyStore makes an RSA key pair with a self-signed certificate, pem exports that
 * certificate, and trustStore imports it into a JKS store. The calls have to follow that order,
 * because each one reads the file the previous one wrote. Any failure throws, with keytool's
 * output in the message.
 */
package com.misara.cbb.common;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: makes real key and trust stores, PEM certificates and CRLs with the JDK's keytool.
 */
public final class KeyTool {
    private KeyTool() {
    }

    public static void run(String... args) throws Exception {
        List<String> command = new ArrayList<>();
        // java.home points at the running JDK, so keytool matches the JVM the tests use.
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool");
        command.addAll(List.of(args));
        // Joining stderr to stdout lets one read drain all of the output, so keytool cannot stall
        // on a full pipe, and its error text ends up in the exception.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // readAllBytes returns only when keytool closes its output, which normally happens as it
        // exits.
        String out = new String(process.getInputStream().readAllBytes());
        // || stops at a failed wait, so exitValue, which throws for a process still running, is
        // read only after keytool has ended.
        if (!process.waitFor(60, TimeUnit.SECONDS) || process.exitValue() != 0) {
            throw new IllegalStateException("keytool " + command + ": " + out);
        }
    }

    /**
     * A key store of the given type holding one RSA key pair with a self-signed certificate CN=cn
     * for the host 127.0.0.1.
     */
    public static Path keyStore(Path file, String type, String password, String cn) throws Exception {
        // The alias is cn, so pem and trustStore can later be called with cn as the alias. Key and
        // store share one password, which PKCS12 stores require. A validity of 3650 days keeps the
        // certificate from expiring during tests.
        run("-genkeypair", "-alias", cn, "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=" + cn, "-ext",
                "SAN=ip:127.0.0.1", "-validity",
                "3650", "-keystore", file.toString(), "-storetype", type, "-storepass", password, "-keypass", password);
        return file;
    }

    /** The certificate of the key store's entry alias, as a PEM file. */
    public static Path pem(Path keyStore, String password, String alias, Path file) throws Exception {
        // -rfc writes Base64 PEM text instead of binary DER.
        run("-exportcert", "-rfc", "-alias", alias, "-keystore", keyStore.toString(), "-storepass", password, "-file",
                file.toString());
        return file;
    }

    /** A JKS trust store holding the PEM certificate under alias. */
    public static Path trustStore(Path pem, String password, String alias, Path file) throws Exception {
        // -noprompt accepts the certificate without the confirmation question, which would
        // otherwise wait for input.
        run("-importcert", "-noprompt", "-alias", alias, "-file", pem.toString(), "-keystore", file.toString(),
                "-storetype", "JKS", "-storepass", password);
        return file;
    }
}
