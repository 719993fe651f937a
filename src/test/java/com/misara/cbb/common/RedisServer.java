/*
 * Launches a real redis-server process on a free loopback port, with saving and append-only
 * persistence off and a password required. It then blocks until that port accepts TCP connections.
 * Process output goes to redis.log in the given directory, and close terminates the process and
 * waits for it to exit.
 */
package com.misara.cbb.common;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Test helper: a redis-server of the test's own on a free loopback port, with requirepass set.
 */
public final class RedisServer implements AutoCloseable {
    public final int port;

    private final Process process;

    public RedisServer(String password, Path dir) throws Exception {
        // Binding port 0 and closing the socket again yields a port number that was free at that
        // moment.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Files.createDirectories(dir);
        process = new ProcessBuilder("redis-server", "--port", String.valueOf(port), "--bind", "127.0.0.1",
                "--save", "", "--appendonly", "no", "--dir", dir.toString(), "--requirepass", password)
                .redirectErrorStream(true).redirectOutput(dir.resolve("redis.log").toFile()).start();
        // Polls every 50 ms for up to 10 seconds, and gives up early if the process has already
        // exited.
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            try (Socket probe = new Socket("127.0.0.1", port)) {
                // A successful connect shows the server is listening; the probe socket is closed
                // straight away.
                return;
            } catch (IOException e) {
                if (System.currentTimeMillis() > deadline || !process.isAlive()) {
                    throw new IllegalStateException("redis-server did not start", e);
                }
                Thread.sleep(50);
            }
        }
    }

    @Override
    public void close() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }
}
