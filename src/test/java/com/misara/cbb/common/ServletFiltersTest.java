/*
 * Exercises each servlet filter by mounting it on an embedded Jetty context in front of an echo
 * servlet and sending real HTTP requests. The tests then assert on status codes, on error ids in
 * the JSON reply and on what the servlet finally receives. Each test gets a fresh temporary
 * directory, published as the appRoot system property, and writes its configuration files there
 * before starting the server. One case needs its own class path, so it runs SecurityFilterRequest
 * in a child JVM and reads the last line it prints. The secure-header response wrapper and the
 * log4j configuration listener are covered as well.
 */
package com.misara.cbb.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.misara.cbb.common.wrapper.SecureAddHeaderResponseWrapper;
import com.misara.cbb.common.domain.util.DomainInfoUtil;
import com.misara.cbb.common.filter.HtmlEscapeFilter;
import com.misara.cbb.common.filter.SecurityFilter;
import com.misara.cbb.common.filter.SecurityRefererFilter;
import com.misara.cbb.common.filter.SecurityURLFilter;
import com.misara.cbb.common.log.MisaraLogConfigListener;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.common.validator.ParaVerifyFilter;
import com.misara.cbb.common.validator.StrVerify;
import com.misara.cbb.common.validator.VerifyFactory;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The servlet filters inside embedded Jetty, registered as a web.xml would, hit through real HTTP.
 */
class ServletFiltersTest {
    /**
     * A new directory for every test, so configuration written by one test never reaches another.
     */
    @TempDir
    Path root;

    @BeforeEach
    void setUp() {
        // Must be set before any server starts, because appConf writes the filters' files under
        // this root.
        System.setProperty("appRoot", root.toString());
    }

    /** Answers with the parameters and the body the application sees. */
    static class EchoServlet extends HttpServlet {
        @Override
        protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            Map<String, Object> echo = new LinkedHashMap<>();
            echo.put("q", req.getParameter("q"));
            // Reads the body through the request's reader, so a filter that wraps the request and
            // rewrites its body shows the rewritten text here.
            echo.put("body", IOUtils.toString(req.getReader()));
            resp.setContentType("application/json");
            resp.getWriter().write(JsonUtil.toJson(echo));
        }
    }

    /**
     * Maps the filter on every path for REQUEST dispatches ahead of EchoServlet, as a web.xml
     * filter-mapping would. Init parameters are set on the holder before the context starts.
     */
    private static WebServer server(Filter filter, Map<String, String> initParams) throws Exception {
        return new WebServer(context -> {
            FilterHolder holder = new FilterHolder(filter);
            initParams.forEach(holder::setInitParameter);
            context.addFilter(holder, "/*", EnumSet.of(DispatcherType.REQUEST));
            context.addServlet(new ServletHolder(new EchoServlet()), "/*");
        });
    }

    private static JsonNode json(String text) throws IOException {
        return JsonUtil.getMapper().readTree(text);
    }

    @Test
    void htmlEscapeFilterEscapesParametersAndNestedJsonExceptListedPaths() throws Exception {
        // notEscapeUrls lists the paths that the filter leaves untouched.
        try (WebServer web = server(new HtmlEscapeFilter(), Map.of("notEscapeUrls", "/raw"))) {
            // The query value %3Cb%3E(x) decodes to <b>(x). Both that parameter and every string
            // nested in the JSON body are expected escaped, while the number 1 passes through
            // unchanged.
            JsonNode got = json(web.send("POST", "/app?q=%3Cb%3E(x)", Map.of("Content-Type", "application/json"),
                    "{\"a\":\"<i>\",\"n\":{\"b\":[\"'x'\",1]}}").body());
            assertEquals("&lt;b&gt;&#40;x&#41;", got.get("q").asText());
            assertEquals("{\"a\":\"&lt;i&gt;\",\"n\":{\"b\":[\"&#39;x&#39;\",1]}}", got.get("body").asText());

            // The same kind of input on the listed path /raw must arrive exactly as sent.
            JsonNode raw = json(web.send("POST", "/raw?q=%3Cb%3E", Map.of("Content-Type", "application/json"),
                    "{\"a\":\"<i>\"}").body());
            assertEquals("<b>", raw.get("q").asText());
            assertEquals("{\"a\":\"<i>\"}", raw.get("body").asText());
        }
    }

    @Test
    void securityFilterRunsItsScriptOnEachRequest() throws Exception {
        try (WebServer web = server(new SecurityFilter(), Map.of())) {
            WebServer.Reply ok = web.send("POST", "/app", Map.of("Content-Type", "text/plain"), "payload");
            assertEquals(200, ok.status());
            assertEquals("payload", json(ok.body()).get("body").asText());
            // With its packaged script the filter lets the POST through with its body intact, but
            // answers TRACE with 404.
            assertEquals(404, web.send("TRACE", "/app", Map.of(), null).status());
        }
    }

    /** Started in a child JVM: one request through SecurityFilter; prints its status or "no answer". */
    public static class SecurityFilterRequest {
        /**
         * Runs in a separate JVM so that a configuration directory placed first on its class path
         * shadows the packaged one without affecting the test JVM.
         */
        public static void main(String[] args) throws Exception {
            try (WebServer web = server(new SecurityFilter(), Map.of())) {
                HttpURLConnection conn = (HttpURLConnection) new URL(web.url("/app")).openConnection();
                // The 15-second read timeout turns a hang into the printed line no answer, so the
                // parent is never left waiting.
                conn.setReadTimeout(15_000);
                try {
                    System.out.println(conn.getResponseCode());
                } catch (SocketTimeoutException e) {
                    System.out.println("no answer");
                }
            }
            // Ends the JVM even if Jetty or filter threads are still alive.
            System.exit(0);
        }
    }

    @Test
    void securityFilterAnswers404WhenItsScriptFailsToLoadOrToInit() throws Exception {
        // The first script has a syntax error and cannot load; the second loads but throws when
        // function_name is 'init'. Both must end in 404.
        for (String script : new String[] {"var broken = ;", "if (function_name === 'init') { throw 'no init'; }"}) {
            Path classes = Files.createTempDirectory(root, "cp");
            // Because this directory comes first on the class path, this main.conf shadows the
            // packaged one and names /failing.js as the script.
            Path conf = Files.createDirectories(classes.resolve("com/misara/cbb/common/filter/conf"));
            Files.writeString(conf.resolve("main.conf"), "/failing.js");
            Files.writeString(classes.resolve("failing.js"), script);
            String classPath = classes + File.pathSeparator + System.getProperty("java.class.path");
            // Only the last printed line is checked, since other output may come before the
            // status.
            String[] out = ToolRunner.start(classPath, SecurityFilterRequest.class, Map.of(), null).out().split("\n");
            // The script is the assertion message, so a failure shows which case broke.
            assertEquals("404", out[out.length - 1].trim(), script);
        }
    }

    @Test
    void refererFilterPassesOnlyTheServersOwnHost() throws Exception {
        try (WebServer web = server(new SecurityRefererFilter(), Map.of())) {
            // A request with no Referer at all is refused with 400 and an exceptionId in the JSON
            // body.
            WebServer.Reply none = web.send("GET", "/app", Map.of(), null);
            assertEquals(400, none.status());
            assertEquals("405420061", json(none.body()).get("exceptionId").asText());
            // A host that only begins with the server's address is refused, while the same host
            // with another scheme and port (https, 8443) passes.
            assertEquals(400, web.send("GET", "/app", Map.of("Referer", "https://127.0.0.1.evil.org/"), null).status());
            assertEquals(200, web.send("GET", "/app", Map.of("Referer", "https://127.0.0.1:8443/page"), null).status());
        }
    }

    /**
     * Writes the file under etc/app/conf in the temporary appRoot, creating the directories as
     * needed.
     */
    private void appConf(String name, String content) throws IOException {
        Path file = root.resolve("etc/app/conf/" + name);
        Files.createDirectories(file.getParent());
        Files.writeString(file, content);
    }

    @Test
    void urlFilterRefusesNoLoginThenBadSignsThenUnlistedUrls() throws Exception {
        // env.properties sets Analyzer_Scene, which the assertion after the first server expects
        // to see as the lower-cased domain ip.
        Files.createDirectories(root.resolve("envs"));
        Files.writeString(root.resolve("envs/env.properties"), "Analyzer_Scene=IP\n");
        // The whitelist allows only GET /open.
        appConf("whitelist.json", "[{\"method\":\"GET\",\"url\":\"/open\"}]");
        // Sent as the logged-in case. Without any x-user-roles header the filter answers 403 with
        // exceptionId 1000003.
        Map<String, String> roles = Map.of("x-user-roles", "3&4");
        try (WebServer web = server(new SecurityURLFilter(), Map.of("roaAppName", "app"))) {
            WebServer.Reply noLogin = web.send("GET", "/open", Map.of(), null);
            assertEquals(403, noLogin.status());
            assertEquals("1000003", json(noLogin.body()).get("exceptionId").asText());
            // The whitelisted /open is reached as /rest/open, and it passes.
            assertEquals(200, web.send("GET", "/rest/open", roles, null).status());
            // The same path with POST is refused, so the method is part of the whitelist match.
            assertEquals(403, web.send("POST", "/open", roles, "").status());
            assertEquals(403, web.send("GET", "/other", roles, null).status());
        }
        assertEquals(Set.of("ip"), DomainInfoUtil.getSupportDomainsInScenes());

        // Adds a rights entry whose sign cannot be verified. With it present, both requests below
        // are refused.
        appConf("right.json", "[{\"method\":\"GET\",\"path\":\"/other\",\"rightid\":\"r1\",\"licensekey\":\"k\","
                + "\"sign\":\"not-a-valid-sign\"}]");
        try (WebServer web = server(new SecurityURLFilter(), Map.of("roaAppName", "app"))) {
            assertEquals(403, web.send("GET", "/open", roles, null).status());
            assertEquals(403, web.send("GET", "/other", roles, null).status());
        }
    }

    @Test
    void paraVerifyFilterChecksEachRuleAndPassesGoodBodies() throws Exception {
        // A shared prefix: every rule applies to POST /v1/items, and each one adds a check on a
        // single attribute with its own errorcode.
        String rule = "{\"method\":\"POST\",\"url\":\"/v1/items\",";
        appConf("paraverify.json", "["
                + rule + "\"attr\":\"count\",\"datatype\":\"int\",\"min\":1,\"max\":10,\"errorcode\":2001},"
                + rule + "\"attr\":\"ratio\",\"datatype\":\"IntRatio\",\"min\":0,\"max\":100,\"minratio\":1,\"maxratio\":9,\"errorcode\":2002},"
                + rule + "\"attr\":\"price\",\"datatype\":\"double\",\"min\":0,\"max\":100,\"errorcode\":2003},"
                + rule + "\"attr\":\"name\",\"datatype\":\"String\",\"min\":1,\"max\":8,\"forbiddenchar\":\"<,>\",\"errorcode\":2004},"
                + rule + "\"attr\":\"ip\",\"datatype\":\"IP\",\"errorcode\":2005},"
                + rule + "\"attr\":\"neid\",\"datatype\":\"Neid\",\"min\":1,\"max\":65535,\"errorcode\":2006},"
                + rule + "\"attr\":\"level\",\"datatype\":\"num\",\"enumscope\":\"1,3-5\",\"errorcode\":2007},"
                + rule + "\"attr\":\"tags\",\"datatype\":\"List<String>\",\"min\":1,\"max\":5,\"maxlistsize\":2,\"errorcode\":2008},"
                + rule + "\"attr\":\"macs\",\"datatype\":\"List<Mac>\",\"max\":17,\"errorcode\":2009,"
                + "\"validator\":\"regex(^([0-9A-F]{2}:){5}[0-9A-F]{2}$)\"}]");
        // Mac is not a datatype the rules otherwise know. Registering a StrVerify for it gives the
        // List<Mac> rule a verifier for its elements, with the regex validator applied.
        VerifyFactory.registerVerifyType("Mac", new StrVerify());
        // Every value lies inside its rule: count 5 is in 1..10, level 4 is in 3-5, there are two
        // tags against maxlistsize 2, and both MACs match the regex.
        Map<String, Object> good = new LinkedHashMap<>(Map.of("count", 5, "ratio", "2:3", "price", 9.5, "name", "abc",
                "ip", "10.0.0.1", "neid", 42, "level", 4, "tags", List.of("a", "b"), "macs",
                List.of("00:1A:2B:3C:4D:5E", "AA:BB:CC:DD:EE:FF")));
        Map<String, String> type = Map.of("Content-Type", "application/json");
        try (WebServer web = server(new ParaVerifyFilter(), Map.of("roaAppName", "app", "excludedUrls", "/skip"))) {
            WebServer.Reply ok = web.send("POST", "/rest/v1/items", type, JsonUtil.toJson(good));
            assertEquals(200, ok.status(), ok.body());
            // The filter reads the body to check it, yet the servlet must still receive the same
            // content.
            assertEquals(good, JsonUtil.fromJson(json(ok.body()).get("body").asText(), Map.class));

            // Each row holds an attribute, a bad value and the expected exceptionId. For example,
            // count 11 exceeds max 10 and gives 2001; level 2 is outside enumscope 1,3-5 and gives
            // 2007; a third tag breaks maxlistsize 2 and gives 2008. An unlisted 1500-character
            // field fails with 1000006 instead of a rule errorcode.
            Object[][] bad = {{"count", 11, 2001}, {"ratio", "2:10", 2002}, {"price", 100.5, 2003},
                {"name", "a<b", 2004}, {"name", "abcdefghi", 2004}, {"ip", "300.1.1.1", 2005},
                {"neid", -1, 2006}, {"level", 2, 2007}, {"tags", List.of("a", "b", "c"), 2008},
                {"macs", List.of("00:1A:2B:3C:4D:5E", "zz"), 2009}, {"extra", "x".repeat(1500), 1000006}};
            for (Object[] b : bad) {
                // Starts from the good body each time, so exactly one attribute is bad.
                Map<String, Object> body = new LinkedHashMap<>(good);
                body.put((String) b[0], b[1]);
                WebServer.Reply reply = web.send("POST", "/rest/v1/items", type, JsonUtil.toJson(body));
                assertEquals(400, reply.status(), b[0] + " " + b[1]);
                assertEquals(String.valueOf(b[2]), json(reply.body()).get("exceptionId").asText(), b[0] + " " + b[1]);
                // descArgs names the attribute that failed.
                assertEquals(b[0], json(reply.body()).get("descArgs").asText());
            }
            // count 99 would break rule 2001, but /skip is in excludedUrls, so the request passes
            // unchecked.
            Map<String, Object> skipped = new LinkedHashMap<>(good);
            skipped.put("count", 99);
            assertEquals(200, web.send("POST", "/skip", type, JsonUtil.toJson(skipped)).status());

            // each value of a repeated query name is checked
            WebServer.Reply repeated = web.send("POST", "/rest/v1/items?name=abc&name=a%3Cb", type, JsonUtil.toJson(good));
            // abc passes, but a<b contains the forbidden <, which gives 2004.
            assertEquals("2004", json(repeated.body()).get("exceptionId").asText());
            // a JSON query value adds to the body's values of its keys instead of replacing them
            WebServer.Reply nested = web.send("POST", "/rest/v1/items?f=%7B%22count%22%3A5%7D", type, JsonUtil.toJson(skipped));
            // The body carries count 99 and the query adds count 5. Getting 2001 shows that 99 is
            // still checked rather than replaced by the valid 5.
            assertEquals("2001", json(nested.body()).get("exceptionId").asText());
            // the objects after a scalar of a top-level body array are checked too
            WebServer.Reply array = web.send("POST", "/rest/v1/items", type, "[1," + JsonUtil.toJson(skipped) + "]");
            assertEquals("2001", json(array.body()).get("exceptionId").asText());
        }
    }

    @Test
    void secureHeadersAreReplacedOtherHeadersAddUp() throws Exception {
        // No filter is involved here: the servlet adds each header twice through the wrapper.
        try (WebServer web = new WebServer(context -> context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest req, HttpServletResponse resp) {
                HttpServletResponse wrapped = new SecureAddHeaderResponseWrapper(resp);
                for (String name : new String[] {"X-Frame-Options", "x-xss-protection", "X-Content-Type-Options",
                    "Strict-Transport-Security", "X-Custom"}) {
                    wrapped.addHeader(name, "first");
                    wrapped.addHeader(name, "second");
                }
            }
        }), "/*"))) {
            Map<String, List<String>> headers = web.send("GET", "/", Map.of(), null).headers();
            for (String name : new String[] {"X-Frame-Options", "X-XSS-Protection", "X-Content-Type-Options",
                "Strict-Transport-Security"}) {
                List<String> values = headers.entrySet().stream().filter(e -> name.equalsIgnoreCase(e.getKey()))
                        .findFirst().orElseThrow().getValue();
                // For each of the four security headers the second add replaces the first, even
                // where the name was added in lower case, as x-xss-protection was.
                assertEquals(List.of("second"), values, name);
            }
            // Any other header keeps both values.
            assertEquals(2, headers.get("X-Custom").size());
        }
    }

    @Test
    void logConfigListenerSetsUpAndStopsLog4j() throws Exception {
        Path log = root.resolve("app.log");
        Path config = root.resolve("log4j2.xml");
        // A minimal log4j2 configuration that writes bare messages to app.log through an appender
        // named f.
        Files.writeString(config, "<Configuration><Appenders><File name=\"f\" fileName=\"" + log
                + "\"><PatternLayout pattern=\"%m%n\"/></File></Appenders><Loggers><Root level=\"info\">"
                + "<AppenderRef ref=\"f\"/></Root></Loggers></Configuration>");
        // Set on the request thread and read after the server has closed.
        java.util.concurrent.atomic.AtomicBoolean configured = new java.util.concurrent.atomic.AtomicBoolean();
        WebServer web = new WebServer(context -> {
            context.setInitParameter("log4jConfiguration", config.toUri().toString());
            context.setInitParameter("isLog4jAutoInitializationDisabled", "true");
            context.addEventListener(new MisaraLogConfigListener());
            context.addServlet(new ServletHolder(new HttpServlet() {
                @Override
                protected void service(HttpServletRequest req, HttpServletResponse resp) {
                    LogManager.getLogger("web").info("served in web context");
                    // Checked while the context is running, because after close the appender must
                    // be gone.
                    configured.set(appenders().containsKey("f"));
                }
            }), "/*");
        });
        web.send("GET", "/", Map.of(), null);
        // Closing the context lets the listener stop log4j. The file must then hold the message,
        // and the appender f must no longer be present.
        web.close();
        assertTrue(configured.get());
        assertTrue(Files.readString(log).contains("served in web context"));
        assertFalse(appenders().containsKey("f"));
    }

    /**
     * The appenders of the current log4j context, keyed by name.
     */
    private static Map<String, ?> appenders() {
        return ((org.apache.logging.log4j.core.LoggerContext) LogManager.getContext(false)).getConfiguration()
                .getAppenders();
    }
}
