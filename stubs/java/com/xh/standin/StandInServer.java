// Stand-in for the app's backend, not to be had here: the services SA101018 and CA107001 (and the
// QA-room service SA104021), the file server (upload, zip upload, download), the micro-service
// list and the TextIn image cloud, as one small JDK HTTP server on 127.0.0.1. It answers from what it holds (StandInModel,
// seeded from standin/seed.json) in the envelope the app's request layer reads:
// {"code":0,"msg":"success","data":...}; a route's ApiException answers {"code":<code>,"msg":...},
// an unknown route HTTP 404. Tests start it in-process and put url() into the system property
// xh.server.url:
//     StandInServer server = StandInServer.start();
//     System.setProperty("xh.server.url", server.url());
//     ...
//     server.stop();
// Only a test's own call of markSubscribed marks a student subscribed; no route or setting does.
// main() starts it for the start command: args [port] (default a free port); it prints its URL.
package com.xh.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {

    /** One request the server received, for tests to look at. */
    public static final class Received {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final String body;

        Received(String method, String path, Map<String, String> query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + query + (body.isEmpty() ? "" : " " + body);
        }
    }

    private final HttpServer httpServer;
    private final ExecutorService executor;
    private final StandInModel model;
    private final Router router = new Router();
    private final List<Received> received = Collections.synchronizedList(new ArrayList<>());
    private final String url;

    private StandInServer(HttpServer httpServer, ExecutorService executor, StandInModel model) {
        this.httpServer = httpServer;
        this.executor = executor;
        this.model = model;
        this.url = "http://127.0.0.1:" + httpServer.getAddress().getPort();
        ServiceRoutes.register(router, model);
        FileRoutes.register(router, model);
        StartupRoutes.register(router, model);
        CollectedRoutes.register(router, model);
        StartRoutes.register(router, model);
        QaRoomRoutes.register(router, model);
        HomeRoutes.register(router, model);
        ReviewRoutes.register(router, model);
        OfflineRoutes.register(router, model);
        DetailRoutes.register(router, model);
        AdditionRoutes.register(router, model);
        HistoryRoutes.register(router, model);
        PracticeRoutes.register(router, model);
        ExportRoutes.register(router, model);
        StatisticRoutes.register(router, model);
        TextInRoutes.register(router);
    }

    /** Starts on a free port, seeded from standin/seed.json. */
    public static StandInServer start() throws IOException {
        return start(0);
    }

    /** Starts on the port (0 for a free one), seeded from standin/seed.json. */
    public static StandInServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stand-in-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        StandInServer server = new StandInServer(http, executor, StandInModel.fromSeed());
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    /** The base URL, e.g. http://127.0.0.1:18080 (no trailing slash). */
    public String url() {
        return url;
    }

    public void stop() {
        httpServer.stop(0);
        executor.shutdownNow();
    }

    public StandInModel model() {
        return model;
    }

    /** The route table, for adding routes. */
    public Router router() {
        return router;
    }

    /** Every request received so far, oldest first. */
    public List<Received> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** Marks the student subscribed until expireTime (milliseconds since the epoch). */
    public void markSubscribed(String userId, long expireTime) {
        model.markSubscribed(userId, expireTime);
    }

    public void markSubscribed(long userId, long expireTime) {
        markSubscribed(String.valueOf(userId), expireTime);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
            String path = uri.getPath() == null ? "/" : uri.getPath();
            Map<String, String> query = parseQuery(uri.getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            received.add(new Received(method, path, query, new String(body, StandardCharsets.UTF_8)));

            Map<String, String> pathParams = new HashMap<>();
            Router.Route route = router.find(method, path, pathParams);
            if (route == null) {
                sendJson(exchange, 404, envelope(404, "no route: " + method + " " + path, null));
                return;
            }
            ApiRequest request = new ApiRequest(method, path, pathParams, query,
                    exchange.getRequestHeaders(), body,
                    exchange.getRequestHeaders().getFirst("Content-Type"), url);
            if (route.rawHandler != null) {
                Router.RawResponse raw = route.rawHandler.handle(request);
                send(exchange, raw.status, raw.contentType, raw.body);
                return;
            }
            Object data = route.handler.handle(request);
            sendJson(exchange, 200, envelope(0, "success", data));
        } catch (ApiException e) {
            sendJson(exchange, 200, envelope(e.getCode(), e.getMessage(), null));
        } catch (Exception e) {
            sendJson(exchange, 500, envelope(500, e.toString(), null));
        } finally {
            exchange.close();
        }
    }

    private static JsonObject envelope(int code, String msg, Object data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", code);
        envelope.addProperty("msg", msg == null ? "" : msg);
        JsonElement element = data instanceof JsonElement ? (JsonElement) data
                : data == null ? JsonNull.INSTANCE : StandInModel.GSON.toJsonTree(data);
        if (!element.isJsonNull()) {
            envelope.add("data", element);
        }
        return envelope;
    }

    private static void sendJson(HttpExchange exchange, int status, JsonObject json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8",
                StandInModel.GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    /** Runs the server until the process ends: args [port]. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StandInServer server = start(port);
        System.out.println(server.url());
        Thread.currentThread().join();
    }
}
