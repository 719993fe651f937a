/*
 * Stands up an in-process HTTP service on a loopback port that the system picks, turns each
 * incoming request into a Request record, appends it to received and answers with whatever the
 * supplied function returns. The constructor both starts the server and sets the restBaseUrl
 * system property, so code under test that reads that property reaches this server. close stops
 * the server but leaves the property set. received is written on the server's handler thread and
 * read on the test thread, which is why it is a copy-on-write list.
 */
package com.misara.cbb.common;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * Test helper: a platform REST service on 127.0.0.1 that records what it receives and answers
 * through the given function; restBaseUrl points at it while it runs.
 */
public final class PlatformServer implements AutoCloseable {
    /** One request as the server received it; query parameters decoded. */
    public record Request(String method, String path, Map<String, String> query, Map<String, List<String>> headers,
            String body) {
        /**
         * Header names are stored lower-cased, so callers must pass a lower-case name. Returns the
         * first value, or null when the header is absent.
         */
        public String header(String name) {
            List<String> values = headers.get(name);
            return values == null ? null : values.get(0);
        }
    }

    /** The status and body to answer with. */
    public record Reply(int status, String body) {
    }

    /**
     * Holds every request in arrival order. Each is added before the answer function runs, so a
     * test can still inspect it if that function throws.
     */
    public final List<Request> received = new CopyOnWriteArrayList<>();

    private final HttpServer server;

    public PlatformServer(Function<Request, Reply> answer) throws IOException {
        // Port 0 lets the system choose a free port, and backlog 0 takes the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                // Only the last value of a repeated name survives, and a name without '=' maps to
                // the empty string; for example a=1&a=2&b gives {a=2, b=}.
                for (String pair : raw.split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                            kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
            }
            Map<String, List<String>> headers = new HashMap<>();
            // Lower-casing the keys makes header lookups independent of how the client spelled the
            // names.
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v));
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), query,
                    headers, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            received.add(request);
            Reply reply = answer.apply(request);
            byte[] body = reply.body().getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer that no body follows. HEAD replies never carry a
            // body, even when the reply text is non-empty.
            boolean empty = body.length == 0 || "HEAD".equals(request.method());
            exchange.sendResponseHeaders(reply.status(), empty ? -1 : body.length);
            if (!empty) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            // Ends the exchange in the empty case too, where no response stream was opened and
            // closed.
            exchange.close();
        });
        server.start();
        System.setProperty("restBaseUrl", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    /**
     * Throws IndexOutOfBoundsException when nothing has been received yet.
     */
    public Request last() {
        return received.get(received.size() - 1);
    }

    @Override
    public void close() {
        // A delay of 0 stops at once, without waiting for exchanges still in flight.
        server.stop(0);
    }
}
