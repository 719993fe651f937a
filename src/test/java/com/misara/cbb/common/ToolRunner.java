/*
 * Starts a tool's main class in a child JVM and captures what it prints and its exit status. Also
 * encrypts and decrypts strings with CipherManager so tests can prepare ciphertext for the tools
 * and check their results. The child uses the running JVM's java binary and, through run and
 * status, the same class path. Properties become -D options and args follow the class name. The
 * tests call useOssRoot first and pass the same root to the child as -DossRoot, so a value
 * encrypted here is expected to decrypt there and the reverse.
 */
package com.misara.cbb.common;

import com.huawei.bsp.encrypt.cbb.CipherManager;
import com.huawei.bsp.encrypt.cbb.KeyType;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: starts a tool's main class in a child JVM the way users start it, and encrypts or
 * decrypts values under the key files of the ossRoot the tests share with that JVM.
 */
public final class ToolRunner {
    private ToolRunner() {
    }

    /** Points the key files of this JVM at the given root, as -DossRoot does for the tools. */
    public static void useOssRoot(Path ossRoot) {
        // This sets a JVM-wide system property, so it affects every later encrypt or decrypt in
        // this JVM, not only the caller's.
        System.setProperty("ossRoot", ossRoot.toString());
    }

    public static String encrypt(String plain) throws Exception {
        // Both directions use the same key type and name, which is what lets the tests assert that
        // decrypt(encrypt(x)) gives back x.
        return new String(CipherManager.getInstance().encrypt(plain.toCharArray(), KeyType.SHARE, "common_shared"));
    }

    public static String decrypt(String cipher) throws Exception {
        return new String(CipherManager.getInstance().decrypt(cipher.toCharArray(), KeyType.SHARE, "common_shared"));
    }

    /** Standard output and exit status of a finished child JVM. */
    public record Result(String out, int status) {
    }

    /** Runs mainClass with the properties as -D options and stdin as input; returns its stdout. */
    public static String run(Class<?> mainClass, Map<String, String> properties, String stdin, String... args)
            throws IOException, InterruptedException {
        // The exit status is dropped here, so a test that must see a failure calls status instead.
        return start(System.getProperty("java.class.path"), mainClass, properties, stdin, args).out();
    }

    /** Runs mainClass as run does, with no input; returns its exit status. */
    public static int status(Class<?> mainClass, Map<String, String> properties, String... args)
            throws IOException, InterruptedException {
        // A null stdin still closes the child's input in start, so a tool that reads input sees
        // end of stream at once.
        return start(System.getProperty("java.class.path"), mainClass, properties, null, args).status();
    }

    /** Runs mainClass on the given class path with the properties as -D options and stdin as input. */
    public static Result start(String classPath, Class<?> mainClass, Map<String, String> properties, String stdin,
            String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>();
        // Builds the path from java.home so the child runs on the same Java installation as the
        // tests, not whatever java is on PATH.
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        command.add("-cp");
        command.add(classPath);
        properties.forEach((key, value) -> command.add("-D" + key + "=" + value));
        command.add(mainClass.getName());
        // Arguments after the class name reach the child's main as its args; an empty varargs adds
        // nothing.
        command.addAll(List.of(args));
        // Inheriting stderr shows the child's errors in the test output, and no unread stderr pipe
        // can fill up and stall the child.
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        if (stdin != null) {
            process.getOutputStream().write(stdin.getBytes(StandardCharsets.UTF_8));
        }
        // Input is always closed, even when none was written, so a child waiting for more input
        // gets end of stream instead of hanging.
        process.getOutputStream().close();
        // Stdout is drained before waitFor because a child blocked on a full stdout pipe would
        // never exit. readAllBytes returns only when the child closes stdout.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The 120-second limit starts only after stdout has closed, so a child that hangs with
        // stdout open blocks in readAllBytes instead.
        if (!process.waitFor(120, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            throw new IllegalStateException(mainClass + " did not end");
        }
        // exitValue is only valid after the process has ended, which the waitFor check above has
        // established.
        return new Result(out, process.exitValue());
    }
}
