package com.misara.cbb.common;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * Test helper: an embedded Jetty on 127.0.0.1, configured as a web.xml would be, and plain HTTP
 * requests to it.
 */
public final class WebServer implements AutoCloseable {
    /** Status, headers and body of one reply. */
    public record Reply(int status, Map<String, java.util.List<String>> headers, String body) {
    }

    private final Server server;

    public WebServer(Consumer<ServletContextHandler> setup) throws Exception {
        // Port 0 lets the operating system pick a free port, which url reads back from the
        // connector after start.
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler context = new ServletContextHandler();
        setup.accept(context);
        server.setHandler(context);
        server.start();
    }

    public String url(String path) {
        // The port is known only after start; the first connector is the one created from the
        // InetSocketAddress above.
        return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + path;
    }

    public Reply send(String method, String path, Map<String, String> headers, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url(path)).openConnection();
        conn.setRequestMethod(method);
        // headers may be empty but not null, since forEach is called on it directly.
        headers.forEach(conn::setRequestProperty);
        if (body != null) {
            conn.setDoOutput(true);
            conn.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        int status = conn.getResponseCode();
        // For statuses of 400 and above getInputStream throws, so the body comes from the error
        // stream. That stream can be null when there is no body, and the reply text is then empty.
        InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
        String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        return new Reply(status, conn.getHeaderFields(), text);
    }

    @Override
    public void close() throws Exception {
        server.stop();
    }
}
