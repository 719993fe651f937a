/*
 * Stand-in for the platform's REST services that the library calls at restBaseUrl: UAM roles,
 * privileges, audit, the sysconfig up/down file service and the SNB certificate service. It
 * listens on 127.0.0.1 and answers from files under its data folder:
 *   roles.json                       [{"id": 7, "name": "..."}, ...]
 *   grants.json                      {"<operation id>": [<role id>, ...], ...}
 *   audit/logs.jsonl, audit/systemlogs.jsonl   one audit record a line, the serial is its line
 *   updownfile/<jsessid>/<filename>  files of the up/down file service
 *   snb/services.json                registered services by serviceId
 *   snb/<serviceId>/certs.json       [{"certName", "certType", "fileFormat", "storePass", "keyPass"}]
 *                                    with plain passwords, beside the certificate files themselves
 *   snb/status.jsonl                 certificate status reports
 * Started with: java -cp "target/classes:target/lib/*" -DossRoot=<oss> standin.PlatformServer <port> <dataDir>
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.encrypt.cbb.CipherException;
import com.huawei.bsp.encrypt.cbb.CipherManager;
import com.huawei.bsp.encrypt.cbb.KeyType;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.UUID;

/**
 * Runs a loopback HTTP server whose single catch-all handler dispatches on path and method to role
 * paging, grant lookup, audit appending, up/down file handling and SNB certificate calls, each
 * reading or writing files under the normalized data folder. Handled calls answer a string body
 * with status 200; unknown routes get 404, and an IOException or RuntimeException becomes 400
 * carrying the exception message. Names taken from requests for up/down files and SNB certificates
 * pass through inside, which refuses paths that leave their folder. Audit and status records are
 * appended as one JSON line each, and the audit serial answered is the file's line count after the
 * append. Certificate reads return stored files base64-encoded, with passwords encrypted through
 * CipherManager and a 16-hex-digit SHA-256 label computed over the entries and their contents.
 */
public final class PlatformServer {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static final String GRANTS = "/rest/plat/priv/v1/operations/auth/global/";

    private static final String SNB = "/rest/snbcertmgmt/";

    private final HttpServer server;

    private final Path dataDir;

    private PlatformServer(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        PlatformServer platform = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("platform stand-in on http://127.0.0.1:" + platform.port() + " over " + platform.dataDir);
    }

    /** Starts the server on the port (0 for a free one) over the data folder. */
    public static PlatformServer start(int port, Path dataDir) throws IOException {
        return new PlatformServer(port, dataDir);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        String answer;
        try {
            if ("/rest/plat/uam/v1/roles".equals(path) && "GET".equals(method)) {
                answer = roles(Integer.parseInt(query.get("page-size")), Integer.parseInt(query.get("page-no")));
            } else if (path.startsWith(GRANTS) && "GET".equals(method)) {
                String rest = path.substring(GRANTS.length());
                answer = String.valueOf(granted(rest.substring(0, rest.lastIndexOf('/')),
                        rest.substring(rest.lastIndexOf('/') + 1)));
            } else if (path.matches("/rest/plat/audit/v1/(logs|systemlogs)") && "POST".equals(method)) {
                answer = String.valueOf(append(dataDir.resolve("audit").resolve(path.substring(path.lastIndexOf('/') + 1)
                        + ".jsonl"), body));
            } else if ("/rest/misara/svc-sysconfig/v1/updownfile".equals(path)) {
                answer = upDownFile(method, query);
            } else if (path.startsWith(SNB) && "POST".equals(method)) {
                answer = snb(path.substring(SNB.length()), MAPPER.readTree(body));
            } else {
                status = 404;
                answer = "no such service: " + method + " " + path;
            }
        } catch (IOException | RuntimeException e) {
            status = 400;
            answer = String.valueOf(e.getMessage());
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private JsonNode read(Path file, JsonNode empty) throws IOException {
        return Files.exists(file) ? MAPPER.readTree(file.toFile()) : empty;
    }

    /** The path of name under folder; a name that climbs out of the folder is refused. */
    private static Path inside(Path folder, String name) throws IOException {
        Path file = folder.resolve(name).normalize();
        if (!file.startsWith(folder) || file.equals(folder)) {
            throw new IOException("invalid name: " + name);
        }
        return file;
    }

    private String roles(int pageSize, int pageNo) throws IOException {
        JsonNode roles = read(dataDir.resolve("roles.json"), MAPPER.createArrayNode());
        ObjectNode page = MAPPER.createObjectNode().put("totalNum", roles.size());
        ArrayNode data = page.putArray("data");
        for (int i = (pageNo - 1) * pageSize; i >= 0 && i < Math.min(roles.size(), pageNo * pageSize); i++) {
            data.add(roles.get(i));
        }
        return page.toString();
    }

    private boolean granted(String operation, String roleList) throws IOException {
        JsonNode roles = read(dataDir.resolve("grants.json"), MAPPER.createObjectNode()).path(operation);
        for (String role : roleList.split("&")) {
            for (JsonNode granted : roles) {
                if (granted.asText().equals(role)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Appends the JSON record as one line and answers its line number. */
    private static long append(Path file, String record) throws IOException {
        Files.createDirectories(file.getParent());
        Files.writeString(file, MAPPER.readTree(record).toString() + "\n", StandardOpenOption.CREATE,
                StandardOpenOption.APPEND);
        try (var lines = Files.lines(file)) {
            return lines.count();
        }
    }

    private String upDownFile(String method, Map<String, String> query) throws IOException {
        Path folder = inside(dataDir.resolve("updownfile"), query.get("jsessid"));
        Path file = inside(folder, query.get("filename"));
        switch (method) {
            case "POST":
                if ("true".equals(query.get("deloldfile"))) {
                    Files.deleteIfExists(file);
                }
                Files.createDirectories(file.getParent());
                if (!Files.exists(file)) {
                    Files.createFile(file);
                }
                return UUID.randomUUID().toString();
            case "GET":
                return Files.isRegularFile(file) ? file.toString() : "INVALID";
            case "DELETE":
                return String.valueOf(Files.deleteIfExists(file));
            default:
                throw new IOException("unsupported method " + method);
        }
    }

    private String snb(String call, JsonNode request) throws IOException {
        Path snb = dataDir.resolve("snb");
        Files.createDirectories(snb);
        Path servicesFile = snb.resolve("services.json");
        ObjectNode services = (ObjectNode) read(servicesFile, MAPPER.createObjectNode());
        ObjectNode answer = MAPPER.createObjectNode().put("returnCode", 0);
        switch (call) {
            case "v1/service":
                for (JsonNode service : request) {
                    services.set(service.path("serviceId").asText(), service);
                }
                MAPPER.writeValue(servicesFile.toFile(), services);
                return answer.toString();
            case "v1/service-cert/status":
                append(snb.resolve("status.jsonl"), request.toString());
                return answer.toString();
            case "v1/preseted-cert":
            case "v1/certs":
            case "v2/certs":
                break;
            default:
                throw new IOException("no such SNB call: " + call);
        }
        String serviceId = request.path("serviceId").asText();
        Path folder = inside(snb, serviceId);
        Path certsFile = folder.resolve("certs.json");
        if (!services.has(serviceId) && !Files.exists(certsFile)) {
            answer.put("returnCode", 1).putArray("error").addObject().put("errorCode", "service.not.registered")
                    .put("message", "service " + serviceId + " is not registered");
            return answer.toString();
        }
        if (call.startsWith("v1/preseted")) {
            if (!Files.exists(certsFile)) {
                Files.createDirectories(folder);
                ArrayNode kept = MAPPER.createArrayNode();
                for (JsonNode cert : request.path("defaultCerts")) {
                    ObjectNode entry = ((ObjectNode) cert.deepCopy()).without("content");
                    Files.write(inside(folder, cert.path("certName").asText()),
                            Base64.getDecoder().decode(cert.path("content").asText()));
                    kept.add(entry);
                }
                MAPPER.writeValue(certsFile.toFile(), kept);
            }
            return answer.toString();
        }
        return answer.set("data", certs(serviceId, folder, certsFile)).toString();
    }

    /** The service's certificates with their files, passwords encrypted, and a label over all of them. */
    private static ObjectNode certs(String serviceId, Path folder, Path certsFile) throws IOException {
        ObjectNode data = MAPPER.createObjectNode().put("serviceId", serviceId);
        ArrayNode certs = data.putArray("certs");
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        JsonNode kept = Files.exists(certsFile) ? MAPPER.readTree(certsFile.toFile()) : MAPPER.createArrayNode();
        for (JsonNode entry : kept) {
            byte[] content = Files.readAllBytes(inside(folder, entry.path("certName").asText()));
            digest.update(entry.toString().getBytes(StandardCharsets.UTF_8));
            digest.update(content);
            ObjectNode cert = certs.addObject();
            cert.put("certName", entry.path("certName").asText()).put("certType", entry.path("certType").asText())
                    .put("fileFormat", entry.path("fileFormat").asText())
                    .put("content", Base64.getEncoder().encodeToString(content))
                    .put("storePass", encrypt(entry.path("storePass").asText()))
                    .put("keyPass", encrypt(entry.path("keyPass").asText()));
        }
        return data.put("lastLabel", kept.isEmpty() ? "" : HexFormat.of().formatHex(digest.digest()).substring(0, 16));
    }

    private static String encrypt(String plain) throws IOException {
        if (plain.isEmpty()) {
            return "";
        }
        try {
            return new String(CipherManager.getInstance().encrypt(plain.toCharArray(), KeyType.SHARE, "common_shared"));
        } catch (CipherException e) {
            throw new IOException("cannot encrypt a password", e);
        }
    }
}
