// Stand-in for the maker's core library (com.xh.xhcore), not to be had here: what the request,
// upload and download proxies share. The call runs on a background thread (or on the caller's
// thread with setIsAsync(false)); callbacks of async calls are posted to the main thread unless
// setExchangeToMainThread(false), those of sync calls run before request() returns.
package com.xh.xhcore.common.http.strategy.xh;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.xh.xhcore.common.http.strategy.LogUtils;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class XHBaseOkHttpProxy {

    /** Nothing could be sent (no setting, no address, bad URL, no file) or no answer came. */
    protected static final int CODE_NOT_SENT = -1;
    /** The answer came but could not be read. */
    protected static final int CODE_BAD_ANSWER = -2;

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "xh-http");
        thread.setDaemon(true);
        return thread;
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected String url;
    protected String requestJsonParams;
    protected boolean exchangeToMainThread = true;
    protected boolean isAsync = true;

    public XHBaseOkHttpProxy setUrl(String url) {
        this.url = url;
        return this;
    }

    /** A JSON object; "timeout" (ms) bounds the whole call, other keys are up to the proxy. */
    public XHBaseOkHttpProxy setRequestJsonParams(String json) {
        this.requestJsonParams = json;
        return this;
    }

    public XHBaseOkHttpProxy setExchangeToMainThread(boolean exchange) {
        this.exchangeToMainThread = exchange;
        return this;
    }

    public XHBaseOkHttpProxy setIsAsync(boolean async) {
        this.isAsync = async;
        return this;
    }

    public XHBaseOkHttpProxy request() {
        if (isAsync) {
            EXECUTOR.execute(this::call);
        } else {
            call();
        }
        return this;
    }

    /** Sends the request and delivers exactly one callback through deliver(). */
    protected abstract void call();

    /** Delivers the failure to the callback, if any. */
    protected abstract void fail(int code, String msg);

    /** The answer to the request; null when none came, after fail(CODE_NOT_SENT, what + the error). */
    protected Answer send(OkHttpClient client, Request request, String what) {
        try (Response response = client.newCall(request).execute()) {
            ResponseBody body = response.body();
            return Answer.read(response.code(), response.message(), body == null ? "" : body.string());
        } catch (IOException e) {
            fail(CODE_NOT_SENT, what + ": " + e);
            return null;
        }
    }

    protected void deliver(Runnable callback) {
        if (isAsync && exchangeToMainThread && Looper.myLooper() != Looper.getMainLooper()) {
            MAIN.post(callback);
        } else {
            callback.run();
        }
    }

    protected OkHttpClient client() {
        JsonObject params = jsonParams();
        if (params != null && params.has("timeout")) {
            try {
                long timeout = params.get("timeout").getAsLong();
                return CLIENT.newBuilder().callTimeout(timeout, TimeUnit.MILLISECONDS).build();
            } catch (RuntimeException e) {
                LogUtils.e("XHHttp", "bad timeout in " + requestJsonParams);
            }
        }
        return CLIENT;
    }

    protected JsonObject jsonParams() {
        if (requestJsonParams == null || requestJsonParams.isEmpty()) {
            return null;
        }
        try {
            JsonElement element = JsonParser.parseString(requestJsonParams);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (JsonParseException e) {
            return null;
        }
    }

    /** The answer {"code","msg","data"} of a service or file server call. */
    protected static final class Answer {
        public final boolean ok;
        public final int code;
        public final String msg;
        public final JsonElement data;

        private Answer(boolean ok, int code, String msg, JsonElement data) {
            this.ok = ok;
            this.code = code;
            this.msg = msg;
            this.data = data;
        }

        public static Answer read(int status, String httpMessage, String body) {
            JsonObject envelope = null;
            try {
                JsonElement element = JsonParser.parseString(body == null ? "" : body);
                if (element.isJsonObject()) {
                    envelope = element.getAsJsonObject();
                }
            } catch (JsonParseException e) {
                envelope = null;
            }
            String msg = envelope != null ? text(envelope.get("msg")) : null;
            if (status < 200 || status >= 300) {
                return new Answer(false, status, msg != null ? msg : httpMessage, null);
            }
            if (envelope == null || !envelope.has("code")) {
                return new Answer(false, CODE_BAD_ANSWER, "answer without code: " + abbreviate(body), null);
            }
            int code;
            try {
                code = envelope.get("code").getAsInt();
            } catch (RuntimeException e) {
                return new Answer(false, CODE_BAD_ANSWER, "answer with a bad code: " + abbreviate(body), null);
            }
            return new Answer(code == 0, code, msg, envelope.get("data"));
        }

        /** A JSON string's text, anything else's JSON text, null for JSON null or nothing. */
        public static String text(JsonElement element) {
            if (element == null || element.isJsonNull()) {
                return null;
            }
            if (element.isJsonPrimitive()) {
                return element.getAsString();
            }
            return element.toString();
        }

        private static String abbreviate(String body) {
            if (body == null) {
                return "";
            }
            return body.length() > 200 ? body.substring(0, 200) + "..." : body;
        }
    }
}
