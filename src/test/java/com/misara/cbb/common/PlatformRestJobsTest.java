/*
 * Runs the REST-based jobs end to end. Each test starts either PlatformServer, which records every
 * request it gets and answers through a scripted function, or standin.PlatformServer over a
 * temporary data folder, which the standIn helper starts and points restBaseUrl at. Jobs that need
 * a live request run through the servlet helper inside a WebServer and are driven with web.send.
 * stop closes whichever server a test started and clears the locale property, so one test's
 * language choice does not carry into the next.
 */
package com.misara.cbb.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.bsp.roa.util.restclient.RestfulAsyncCallback;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.misara.cbb.common.api.RestSender;
import com.misara.cbb.common.fileupdown.FileUpDownUtil;
import com.misara.cbb.common.filter.OperationAuthority;
import com.misara.cbb.common.log.LogLevel;
import com.misara.cbb.common.log.LogResult;
import com.misara.cbb.common.log.OperationLog;
import com.misara.cbb.common.log.SystemLogUtils;
import com.misara.cbb.common.restfultool.RestfulUtil;
import com.misara.cbb.common.restfultool.SolutionFilter;
import com.misara.cbb.common.util.AreaUtil;
import com.misara.cbb.common.util.HttpContextUtil;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.common.util.RestReqUtil;
import com.misara.cbb.common.util.RestRspUtil;
import com.misara.cbb.common.util.RestTransferUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The jobs that call platform services over REST, against the platform stand-in
 * standin.PlatformServer; the REST helpers against a scripted server that echoes what it receives.
 * Jobs that read a request run inside a servlet in embedded Jetty.
 */
class PlatformRestJobsTest {
    /**
     * Recording server with scripted replies; null in tests that use the other server.
     */
    private PlatformServer platform;

    /**
     * Server over a data folder, set by standIn; null in tests that do not call it.
     */
    private standin.PlatformServer standIn;

    @AfterEach
    void stop() {
        if (platform != null) {
            platform.close();
        }
        if (standIn != null) {
            standIn.stop();
        }
        // Clearing locale returns SysEnvironment.getLocale to the JVM default for later tests.
        System.clearProperty("locale");
    }

    /** Handles a request in Jetty with the given code and answers with what it returns. */
    interface Job {
        /**
         * A null result writes no body, which suits jobs that wrote the response themselves.
         */
        String run(HttpServletRequest request, HttpServletResponse response) throws Exception;
    }

    private static WebServer servlet(Job job) throws Exception {
        return new WebServer(context -> context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                try {
                    String out = job.run(req, resp);
                    if (out != null) {
                        resp.getWriter().write(out);
                    }
                } catch (Exception e) {
                    // Wrapped because service may throw only IOException, and Jetty then answers
                    // the caller with a server error.
                    throw new IOException(e);
                }
            }
        }), "/*"));
    }

    private static PlatformServer.Reply ok(String body) {
        return new PlatformServer.Reply(200, body);
    }

    /**
     * RestSender reads the base URL itself; this test does not set restBaseUrl.
     */
    @Test
    void restSenderSendsJsonAndParsesReply() throws Exception {
        // The reply echoes the method, the request query parameter and the raw body, so the test
        // can see where RestSender put the payload.
        platform = new PlatformServer(r -> ok(JsonUtil.toJson(Map.of("method", r.method(),
                "request", r.query().getOrDefault("request", ""), "body", r.body()))));
        Map<?, ?> got = RestSender.get("/rest/demo", Map.of("id", 1), Map.class);
        assertEquals("GET", got.get("method"));
        // GET carries the payload as JSON in the request query parameter.
        assertEquals("{\"id\":1}", got.get("request"));
        // The JSON content type with UTF-8 is sent even on GET.
        assertEquals("application/json;charset=UTF-8", platform.last().header("content-type"));

        // POST also puts the payload in the request query parameter, while PUT sends it as the
        // body.
        assertEquals("{\"id\":2}", RestSender.post("/rest/demo", Map.of("id", 2), Map.class).get("request"));
        Map<?, ?> put = RestSender.put("/rest/demo", Map.of("id", 3), Map.class);
        assertEquals("PUT", put.get("method"));
        assertEquals("{\"id\":3}", put.get("body"));
    }

    @Test
    void restUtilsSendEveryMethodAndRefuseBadReplies() throws Exception {
        // Routing is by path: /list returns an array, /bad returns non-JSON with 200, /fail
        // returns 500, and any other path echoes the method name, with status 201 for POST.
        platform = new PlatformServer(r -> switch (r.path()) {
            case "/list" -> ok("[{\"name\":\"a\"},{\"name\":\"b\"}]");
            case "/bad" -> ok("<html>not json</html>");
            case "/fail" -> new PlatformServer.Reply(500, "broken");
            default -> new PlatformServer.Reply(r.method().equals("POST") ? 201 : 200, "{\"name\":\"" + r.method() + "\"}");
        });
        RestfulParametes params = new RestfulParametes();
        // The space and ampersand must be encoded in the query, and reading the same text back
        // proves that they were.
        params.put("q", "a b&c");
        RestfulOptions options = new RestfulOptions();
        assertEquals("GET", RestRspUtil.getContent(RestReqUtil.get("/one", params, options), Map.class).get("name"));
        assertEquals("a b&c", platform.last().query().get("q"));
        // post returns the raw response, so its 201 status can be read directly.
        assertEquals(201, RestReqUtil.post("/one", new RestfulParametes()).getStatus());
        // Asking for String gives the body text unparsed.
        assertEquals("{\"name\":\"PUT\"}", RestRspUtil.getContent(RestReqUtil.put("/one", new RestfulParametes()), String.class));
        assertEquals("DELETE",
                RestRspUtil.getContent(RestReqUtil.delete("/one", new RestfulParametes(), options), Map.class).get("name"));
        List<Map> list = RestRspUtil.getContentList(RestReqUtil.get("/list", new RestfulParametes()), Map.class);
        assertEquals("b", list.get(1).get("name"));
        // tansferRequest serializes and transferResponse parses, each the reverse of the other.
        assertEquals("{\"name\":\"x\"}", RestTransferUtil.tansferRequest(Map.of("name", "x")));
        assertEquals("x", RestTransferUtil.transferResponse("{\"name\":\"x\"}", Map.class).get("name"));

        // A non-success status becomes a ServiceException whose message ends with the reply body.
        ServiceException failed = assertThrows(ServiceException.class,
                () -> RestRspUtil.getContent(RestReqUtil.get("/fail", new RestfulParametes()), Map.class));
        assertEquals("response failed! broken", failed.getMessage());
        // A 200 reply that is not JSON is also refused with ServiceException, as is malformed text
        // given to transferResponse.
        assertThrows(ServiceException.class,
                () -> RestRspUtil.getContentList(RestReqUtil.get("/bad", new RestfulParametes()), Map.class));
        assertThrows(ServiceException.class, () -> RestTransferUtil.transferResponse("not json", Map.class));

        // Binding port 0 and then closing the socket leaves a port with nothing listening, so the
        // request cannot connect, and that failure must come out as ServiceException.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("restBaseUrl", "http://127.0.0.1:" + closedPort);
        assertThrows(ServiceException.class, () -> RestReqUtil.get("/one", new RestfulParametes()));
    }

    /** Starts the platform stand-in over a new data folder holding the given files. */
    private Path standIn(Map<String, String> files) throws Exception {
        // Each key is a file name inside the data folder, such as roles.json or grants.json.
        Path data = Files.createTempDirectory("platform");
        for (Map.Entry<String, String> file : files.entrySet()) {
            Files.writeString(data.resolve(file.getKey()), file.getValue());
        }
        // Started on port 0, and port() gives the port it really listens on.
        standIn = standin.PlatformServer.start(0, data);
        System.setProperty("restBaseUrl", "http://127.0.0.1:" + standIn.port());
        return data;
    }

    @Test
    void areaComesFromTheMatchingRoleOnAnyPage() throws Exception {
        StringBuilder roles = new StringBuilder("[");
        // 149 filler roles come before id 150, whose name admin_$north carries the area north
        // after the $.
        for (int id = 1; id < 150; id++) {
            roles.append("{\"id\":").append(id).append(",\"name\":\"role").append(id).append("\"},");
        }
        standIn(Map.of("roles.json", roles + "{\"id\":150,\"name\":\"admin_$north\"}]"));
        try (WebServer web = servlet((req, resp) -> String.valueOf(AreaUtil.getArea(new HttpContext(req))))) {
            // x-user-roles lists role ids joined by &, and 150 matches, so the area is north.
            assertEquals("north", web.send("GET", "/", Map.of("x-user-roles", "150&7"), null).body());
            // Neither 7 nor 151 names a role with an area, so the result is null, written as the
            // text null.
            assertEquals("null", web.send("GET", "/", Map.of("x-user-roles", "7&151"), null).body());
            // A request with no roles header also gives null.
            assertEquals("null", web.send("GET", "/", Map.of(), null).body());
        }
    }

    @Test
    void permissionOnlyWhenARoleIsGranted() throws Exception {
        // grants.json maps each operation to the role ids that hold it.
        standIn(Map.of("grants.json", "{\"op.read\":[4],\"op.write\":[5]}"));
        // A role string passes when any of its &-joined ids holds the operation: 3&4 holds op.read
        // through 4 only, and 9 holds nothing.
        assertTrue(OperationAuthority.checkPermission("3&4", "op.read"));
        assertFalse(OperationAuthority.checkPermission("3&4", "op.write"));
        assertFalse(OperationAuthority.checkPermission("9", "op.read"));
    }

    @Test
    void auditRecordsAreKeptWithResolvedTexts() throws Exception {
        // en_US makes the resolved texts English, and zh_CN near the end checks the other
        // language.
        System.setProperty("locale", "en_US");
        Path data = standIn(Map.of());
        try (WebServer web = servlet((req, resp) -> {
            // The first call writes the first line of logs.jsonl and the second call the second
            // line.
            OperationLog.addOperationLogOnlyApp("policy", "delete", "id 7", true, new HttpContext(req));
            // A blank detail is replaced by the resolved target and operation, as the second
            // record's Policy:Delete policy shows.
            OperationLog.addOperationLog("policy", "delete", " ", false, "policy", new HttpContext(req));
            return OperationLog.getOperLogDetailInfo("policy", "p1", true);
        })) {
            // x-user-name becomes the record's userId and x-real-client-addr its terminal.
            String detail = web.send("POST", "/", Map.of("x-user-name", "alice", "x-real-client-addr", "10.1.2.3",
                    "x-service-token", "t", "x-user-project", "proj-1"), "").body();
            assertEquals("Policy p1 successfully", detail);
        }
        // Records are kept one JSON object per line in the audit folder of the data folder.
        List<String> logs = Files.readAllLines(data.resolve("audit/logs.jsonl"));
        JsonNode first = JsonUtil.getMapper().readTree(logs.get(0));
        // The keys policy and delete resolve to Policy and Delete policy, true and false become
        // SUCCESSFUL and FAILURE, and the level is MINOR.
        assertEquals("Delete policy", first.get("operation").asText());
        assertEquals("Policy", first.get("targetObj").asText());
        assertEquals("SUCCESSFUL", first.get("result").asText());
        assertEquals("MINOR", first.get("level").asText());
        assertEquals("alice", first.get("userId").asText());
        assertEquals("10.1.2.3", first.get("terminal").asText());
        JsonNode second = JsonUtil.getMapper().readTree(logs.get(1));
        assertEquals("Policy:Delete policy", second.get("detail").asText());
        assertEquals("FAILURE", second.get("result").asText());

        // policy.delete resolves through the same texts as the operation log, so the stored system
        // record reads Delete policy.
        assertEquals(1, SystemLogUtils.writeLog(LogLevel.MINOR, "policy", "policy.delete", "policy", LogResult.SUCCESSFUL));
        assertEquals(2, SystemLogUtils.writeLogString(LogLevel.MINOR, "s", "o", "d", LogResult.FAILURE));
        String system = Files.readAllLines(data.resolve("audit/systemlogs.jsonl")).get(0);
        assertEquals("Delete policy", JsonUtil.getMapper().readTree(system).get("operation").asText());
        // A base URL under /none makes the write fail, and writeLogString reports that as -1
        // instead of throwing.
        System.setProperty("restBaseUrl", "http://127.0.0.1:" + standIn.port() + "/none");
        assertEquals(-1, SystemLogUtils.writeLogString(LogLevel.MINOR, "s", "o", "d", LogResult.FAILURE));

        // The locale is read on each call, so the failure text switches to the zh_CN wording
        // without a restart.
        System.setProperty("locale", "zh_CN");
        assertEquals("Policy p1 \u5931\u8d25", OperationLog.getOperLogDetailInfo("policy", "p1", false));
    }

    @Test
    void diskFilesThroughTheFileService() throws Exception {
        Path data = standIn(Map.of());
        // Before creation the file is unknown, and an empty first argument also gives null.
        assertNull(FileUpDownUtil.getDiskFile("s1", "b.xls"));
        assertNull(FileUpDownUtil.getDiskFile("", "b.xls"));
        // createDiskFile returns 36 characters of hex digits and hyphens, the UUID text form.
        assertTrue(FileUpDownUtil.createDiskFile("s1", "b.xls").matches("[0-9a-f-]{36}"));
        String path = FileUpDownUtil.getDiskFile("s1", "b.xls");
        // The file is kept at updownfile/<first>/<second> inside the data folder, given as an
        // absolute path.
        assertEquals(data.resolve("updownfile/s1/b.xls").toAbsolutePath().toString(), path);
        // Delete removes the real file, and a second delete reports false because nothing is left.
        assertTrue(FileUpDownUtil.deleteDiskFile("s1", "b.xls"));
        assertFalse(Files.exists(Path.of(path)));
        assertFalse(FileUpDownUtil.deleteDiskFile("s1", "b.xls"));

        // Four header bytes are enough for getFileTypeByHeader to report the XLS constant.
        byte[] xls = {(byte) 0xD0, (byte) 0xCF, 0x11, (byte) 0xE0};
        assertEquals(FileUpDownUtil.FILETYPE_HEADER_XLS, FileUpDownUtil.getFileTypeByHeader(new ByteArrayInputStream(xls)));
    }

    @Test
    void solutionHeadersFollowEveryOutgoingRequest() throws Exception {
        // Every outgoing call gets an empty JSON object with status 200.
        platform = new PlatformServer(r -> ok("{}"));
        // The async reply arrives on another thread, and this future carries it, or its exception,
        // back to the test.
        CompletableFuture<RestfulResponse> async = new CompletableFuture<>();
        Job job = (req, resp) -> {
            // Both calls are made while the filtered request is being handled, which is how its
            // headers can follow them.
            RestfulUtil rest = new RestfulUtil(RestfulBackendProxy.getRestful());
            rest.get("/rest/sync", new RestfulParametes());
            rest.asyncPost("/rest/async", new RestfulParametes(), new RestfulAsyncCallback() {
                @Override
                public void callback(RestfulResponse response) {
                    async.complete(response);
                }

                @Override
                public void handleExcepion(Throwable e) {
                    async.completeExceptionally(e);
                }
            });
            return "done";
        };
        try (WebServer web = new WebServer(context -> {
            // Applied to REQUEST dispatches only, and it runs before the servlet.
            context.addFilter(new FilterHolder(new SolutionFilter()), "/*", EnumSet.of(DispatcherType.REQUEST));
            context.addServlet(new ServletHolder(new HttpServlet() {
                @Override
                protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                    try {
                        resp.getWriter().write(job.run(req, resp));
                    } catch (Exception e) {
                        throw new IOException(e);
                    }
                }
            }), "/*");
        })) {
            // The sync call and the async call must both carry the org and version headers and a
            // generated trace id of 32 hex digits.
            web.send("GET", "/app", Map.of("x-solution-org", "org1", "x-solution-version", "v2"), null);
            // Waiting for the async reply first makes sure both calls have reached the server
            // before received is read.
            assertEquals(200, async.get(10, TimeUnit.SECONDS).getStatus());
            for (PlatformServer.Request r : platform.received) {
                assertEquals("org1", r.header("x-solution-org"));
                assertEquals("v2", r.header("x-solution-version"));
                assertTrue(r.header("x-trace-bizid").matches("[0-9a-f]{32}"), r.header("x-trace-bizid"));
            }
            assertEquals(2, platform.received.size());

            // An incoming trace id is passed on unchanged instead of being replaced by a new one.
            web.send("GET", "/app", Map.of("x-trace-bizid", "trace-7"), null);
            assertEquals("trace-7", platform.received.get(2).header("x-trace-bizid"));
            // Cleared so that the next outgoing call sits at index 0.
            platform.received.clear();
            // Health-check paths get no solution headers on their outgoing calls.
            web.send("GET", "/app/v1/healthcheck", Map.of("x-solution-org", "org1"), null);
            assertNull(platform.received.get(0).header("x-solution-org"));
        }
    }

    @Test
    void httpContextReadsRealRequests() throws Exception {
        try (WebServer web = servlet((req, resp) -> {
            HttpContext ctx = new HttpContext(req);
            // Paths ending in /error exercise writeResponse, which writes the status and body
            // itself, so the job returns null.
            if (req.getRequestURI().endsWith("/error")) {
                HttpContextUtil.writeResponse(resp, 400, 1001, "bad");
                return null;
            }
            // getOMToken gives null when the token headers are missing, which the job prints as
            // no-token.
            var token = HttpContextUtil.getOMToken(req);
            return String.join("|", HttpContextUtil.getUserID(ctx), HttpContextUtil.getUserName(ctx),
                    HttpContextUtil.getToken(ctx), HttpContextUtil.getLoginAddress(ctx), HttpContextUtil.getRoleList(ctx),
                    token == null ? "no-token" : token.getProjectId(), HttpContextUtil.getRawContent(ctx));
        })) {
            // The fields come from x-user-id, x-user-name, x-service-token, the connecting address
            // (loopback here, with no forwarding header), x-user-roles, x-user-project through the
            // token, and finally the raw body.
            assertEquals("u1|bob|tok|127.0.0.1|3&4|p9|{\"a\":1}", web.send("POST", "/", Map.of("x-user-id", "u1",
                    "x-user-name", "bob", "x-service-token", "tok", "x-user-roles", "3&4", "x-user-project", "p9"),
                    "{\"a\":1}").body());
            // With no headers at all the job still answers, without a token.
            assertTrue(web.send("POST", "/", Map.of(), "").body().contains("no-token"));
            // A chunked body of unknown length, sent in 4-byte chunks, must still be read whole as
            // raw content.
            HttpURLConnection chunked = (HttpURLConnection) new URL(web.url("/")).openConnection();
            chunked.setRequestMethod("POST");
            chunked.setChunkedStreamingMode(4);
            chunked.setDoOutput(true);
            chunked.getOutputStream().write("{\"b\":22}".getBytes(StandardCharsets.UTF_8));
            assertTrue(new String(chunked.getInputStream().readAllBytes(), StandardCharsets.UTF_8).endsWith("|{\"b\":22}"));
            WebServer.Reply error = web.send("GET", "/error", Map.of(), null);
            assertEquals(400, error.status());
            // writeResponse puts the numeric code into the JSON body as exceptionId, read back
            // here as text.
            assertEquals("1001", JsonUtil.getMapper().readTree(error.body()).get("exceptionId").asText());
        }
    }
}
