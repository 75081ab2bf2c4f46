// Stand-in for the app's backend, not to be had here: one request as a route sees it.
package com.xh.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ApiRequest {

    private final String method;
    private final String path;
    private final Map<String, String> pathParams;
    private final Map<String, String> query;
    private final Map<String, List<String>> headers;
    private final byte[] body;
    private final String contentType;
    private final String baseUrl;

    ApiRequest(String method, String path, Map<String, String> pathParams, Map<String, String> query,
               Map<String, List<String>> headers, byte[] body, String contentType, String baseUrl) {
        this.method = method;
        this.path = path;
        this.pathParams = pathParams;
        this.query = query;
        this.headers = headers;
        this.body = body;
        this.contentType = contentType;
        this.baseUrl = baseUrl;
    }

    public String method() {
        return method;
    }

    public String path() {
        return path;
    }

    /** A {name} segment of the route's template. */
    public String pathParam(String name) {
        return pathParams.get(name);
    }

    public Map<String, String> query() {
        return Collections.unmodifiableMap(query);
    }

    /** A query parameter, or null. */
    public String query(String name) {
        return query.get(name);
    }

    /** A query parameter as a long; the default when absent, ApiException when malformed. */
    public long queryLong(String name, long defaultValue) {
        String value = query.get(name);
        if (value == null || value.isEmpty()) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            throw new ApiException(ApiException.CODE_BAD_REQUEST, "参数" + name + "格式错误: " + value);
        }
    }

    /** The first value of a header (names are case-insensitive), or null. */
    public String header(String name) {
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            if (entry.getKey() != null && entry.getKey().equalsIgnoreCase(name) && !entry.getValue().isEmpty()) {
                return entry.getValue().get(0);
            }
        }
        return null;
    }

    public byte[] body() {
        return body;
    }

    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The JSON body, JsonNull when the body is empty. */
    public JsonElement json() {
        String text = bodyText().trim();
        if (text.isEmpty()) {
            return JsonNull.INSTANCE;
        }
        try {
            return JsonParser.parseString(text);
        } catch (RuntimeException e) {
            throw new ApiException(ApiException.CODE_BAD_REQUEST, "请求体不是JSON: " + e.getMessage());
        }
    }

    public String contentType() {
        return contentType;
    }

    /** The parts of a multipart/form-data body. */
    public List<Multipart.Part> parts() {
        return Multipart.parse(contentType, body);
    }

    /** The server's own base URL, e.g. http://127.0.0.1:18080. */
    public String baseUrl() {
        return baseUrl;
    }
}
