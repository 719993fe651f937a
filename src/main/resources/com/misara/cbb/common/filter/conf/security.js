// Request check run by SecurityFilter. function_name selects the branch: "init" once when the
// filter starts, "filter" for every request. A request goes on only when retmap.exports is true.
var ALLOWED_METHODS = "GET,POST,PUT,DELETE,PATCH,HEAD,OPTIONS";

if (function_name === "init") {
    cache.put("allowed_methods", ALLOWED_METHODS);
    logger_root.warn("security script initialised");
} else if (function_name === "filter") {
    var allowed = String(cache.get("allowed_methods")).split(",");
    if (allowed.indexOf(String(method)) >= 0) {
        retmap.put("exports", true);
    } else {
        rep.setStatus(404);
    }
}
