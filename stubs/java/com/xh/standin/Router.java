// Stand-in for the app's backend, not to be had here: the route table. A route is a method and a
// path template whose {name} segments match any one segment; later jobs add their routes here.
package com.xh.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Router {

    /** Answers a request with the envelope's data (any Gson-serializable value, or null). */
    public interface Handler {
        Object handle(ApiRequest request) throws Exception;
    }

    /**
     * Answers a request with raw bytes, outside the envelope (file downloads, pages).
     */
    public interface RawHandler {
        RawResponse handle(ApiRequest request) throws Exception;
    }

    public static final class RawResponse {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public RawResponse(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    static final class Route {
        final String method;
        final String template;
        final String[] segments;
        final Handler handler;
        final RawHandler rawHandler;

        Route(String method, String template, Handler handler, RawHandler rawHandler) {
            this.method = method;
            this.template = template;
            this.segments = split(template);
            this.handler = handler;
            this.rawHandler = rawHandler;
        }

        /** The path parameters when the path fits the template, else null. */
        Map<String, String> match(String[] path) {
            boolean tail = segments.length > 0 && segments[segments.length - 1].equals("**");
            if (tail ? path.length < segments.length - 1 : path.length != segments.length) {
                return null;
            }
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < segments.length; i++) {
                String segment = segments[i];
                if (segment.equals("**")) {
                    StringBuilder rest = new StringBuilder();
                    for (int j = i; j < path.length; j++) {
                        rest.append(j == i ? "" : "/").append(path[j]);
                    }
                    params.put("**", rest.toString());
                    return params;
                }
                if (segment.startsWith("{") && segment.endsWith("}")) {
                    params.put(segment.substring(1, segment.length() - 1), path[i]);
                } else if (!segment.equals(path[i])) {
                    return null;
                }
            }
            return params;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    public synchronized Router get(String template, Handler handler) {
        return add("GET", template, handler);
    }

    public synchronized Router post(String template, Handler handler) {
        return add("POST", template, handler);
    }

    public synchronized Router patch(String template, Handler handler) {
        return add("PATCH", template, handler);
    }

    public synchronized Router delete(String template, Handler handler) {
        return add("DELETE", template, handler);
    }

    public synchronized Router add(String method, String template, Handler handler) {
        Route route = new Route(method.toUpperCase(Locale.ROOT), template, handler, null);
        for (int i = 0; i < routes.size(); i++) {
            if (routes.get(i).method.equals(route.method) && routes.get(i).template.equals(template)) {
                routes.set(i, route);
                return this;
            }
        }
        routes.add(route);
        return this;
    }

    /** A route answered with raw bytes; a last segment "**" matches the rest of the path. */
    public synchronized Router addRaw(String method, String template, RawHandler handler) {
        routes.add(new Route(method.toUpperCase(Locale.ROOT), template, null, handler));
        return this;
    }

    synchronized Route find(String method, String path, Map<String, String> paramsOut) {
        String[] parts = split(path);
        for (Route route : routes) {
            if (!route.method.equals(method)) {
                continue;
            }
            Map<String, String> params = route.match(parts);
            if (params != null) {
                paramsOut.putAll(params);
                return route;
            }
        }
        return null;
    }

    static String[] split(String path) {
        String p = path;
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p.isEmpty() ? new String[0] : p.split("/");
    }
}
