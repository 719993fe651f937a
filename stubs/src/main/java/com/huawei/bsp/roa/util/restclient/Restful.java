/*
 * Stand-in for platform code: the platform REST client. Every request goes over real HTTP to the
 * base URL in system property restBaseUrl (for example http://127.0.0.1:18080) plus the path, with
 * the query parameters, headers and raw body of its RestfulParametes. Any reply status is handed
 * back; a connection failure, or a reply body over the allowed size, is a ServiceException.
 */
package com.huawei.bsp.roa.util.restclient;

import com.huawei.bsp.remoteservice.exception.ServiceException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.CompletableFuture;

public class Restful {
    private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    public RestfulResponse send(String method, String path, RestfulParametes params, RestfulOptions options)
            throws ServiceException {
        try {
            return toResponse(CLIENT.send(request(method, path, params), HttpResponse.BodyHandlers.ofInputStream()),
                    options);
        } catch (IOException e) {
            throw new ServiceException("REST call failed: " + method + " " + path, e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ServiceException(e);
        }
    }

    public void sendAsync(String method, String path, RestfulParametes params, RestfulOptions options,
            RestfulAsyncCallback callback) throws ServiceException {
        CompletableFuture<HttpResponse<InputStream>> future =
                CLIENT.sendAsync(request(method, path, params), HttpResponse.BodyHandlers.ofInputStream());
        future.whenComplete((response, error) -> {
            if (error != null) {
                callback.handleExcepion(error);
                return;
            }
            try {
                callback.callback(toResponse(response, options));
            } catch (IOException | ServiceException e) {
                callback.handleExcepion(e);
            }
        });
    }

    private static HttpRequest request(String method, String path, RestfulParametes params) throws ServiceException {
        String baseUrl = System.getProperty("restBaseUrl", "");
        StringJoiner query = new StringJoiner("&", path.contains("?") ? "&" : "?", "").setEmptyValue("");
        for (Map.Entry<String, String> entry : params.getParamMap().entrySet()) {
            query.add(encode(entry.getKey()) + "=" + encode(entry.getValue()));
        }
        HttpRequest.Builder builder;
        try {
            builder = HttpRequest.newBuilder(URI.create(baseUrl + path + query)).timeout(Duration.ofSeconds(60));
        } catch (IllegalArgumentException e) {
            throw new ServiceException("bad REST address, restBaseUrl is '" + baseUrl + "'", e);
        }
        params.getHeaderMap().forEach((name, value) -> {
            if (value != null) {
                builder.header(name, value);
            }
        });
        String body = params.getRawData();
        return builder.method(method, body == null ? HttpRequest.BodyPublishers.noBody()
                : HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8)).build();
    }

    private static String encode(String value) {
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
    }

    private static RestfulResponse toResponse(HttpResponse<InputStream> response, RestfulOptions options)
            throws IOException, ServiceException {
        int limit = options == null ? RestfulOptions.DEFAULT_BODY_SIZE : options.getBodySize();
        try (InputStream in = response.body()) {
            byte[] body = in.readNBytes(limit + 1);
            if (body.length > limit) {
                throw new ServiceException("reply body over " + limit + " bytes");
            }
            return new RestfulResponse(response.statusCode(), new String(body, StandardCharsets.UTF_8));
        }
    }
}
