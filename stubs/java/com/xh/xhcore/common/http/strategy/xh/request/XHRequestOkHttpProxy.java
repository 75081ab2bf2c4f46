// Stand-in for the maker's core library (com.xh.xhcore), not to be had here: a service request
// over OkHttp. The URL is the service's base URL (XHMicroServer) plus the path, or the absolute URL
// given, with scheme, host and port replaced by xh.server.url; the answer's data is parsed into the
// callback's type. The wire format is written at the top of XHMicroServer.
package com.xh.xhcore.common.http.strategy.xh.request;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.xh.xhcore.common.http.XHMicroServer;
import com.xh.xhcore.common.http.XHRequestCallBack;
import com.xh.xhcore.common.http.strategy.xh.XHBaseOkHttpProxy;

import java.io.IOException;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

@SuppressWarnings({"rawtypes", "unchecked"})
public class XHRequestOkHttpProxy extends XHBaseOkHttpProxy {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final Gson GSON = new Gson();

    private String serverType;
    private String method = "GET";
    private Object bodyData;
    private final Map<String, String> queryParams = new LinkedHashMap<>();
    private final List<Interceptor> interceptors = new ArrayList<>();
    private XHRequestCallBack.HttpCallBack callback;

    /** Service id whose base URL a relative path is appended to. */
    public void setServerType(String serverType) {
        this.serverType = serverType;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setBodyData(Object bodyData) {
        this.bodyData = bodyData;
    }

    public void setQueryParams(Map<String, String> params) {
        if (params != null) {
            queryParams.putAll(params);
        }
    }

    public void setInterceptors(List<Interceptor> interceptors) {
        this.interceptors.clear();
        if (interceptors != null) {
            this.interceptors.addAll(interceptors);
        }
    }

    public void setCallback(XHRequestCallBack.HttpCallBack<?> callback) {
        this.callback = callback;
    }

    @Override
    protected void call() {
        Request request;
        try {
            request = buildRequest();
        } catch (IOException e) {
            fail(CODE_NOT_SENT, e.getMessage());
            return;
        }
        OkHttpClient client = client();
        if (!interceptors.isEmpty()) {
            OkHttpClient.Builder builder = client.newBuilder();
            for (Interceptor interceptor : interceptors) {
                builder.addInterceptor(interceptor);
            }
            client = builder.build();
        }
        Answer answer = send(client, request, request.method() + " " + request.url());
        if (answer == null) {
            return;
        }
        if (!answer.ok) {
            fail(answer.code, answer.msg);
            return;
        }
        Object value;
        try {
            value = convert(answer.data, callback == null ? Object.class : responseType(callback.getClass()));
        } catch (JsonParseException | IllegalStateException e) {
            fail(CODE_BAD_ANSWER, "data of " + request.url().encodedPath() + " does not fit: " + e.getMessage());
            return;
        }
        XHRequestCallBack.HttpCallBack target = callback;
        if (target != null) {
            deliver(() -> target.success(value));
        }
    }

    @Override
    protected void fail(int code, String msg) {
        XHRequestCallBack.HttpCallBack target = callback;
        if (target != null) {
            deliver(() -> target.failed(code, msg));
        }
    }

    private Request buildRequest() throws IOException {
        XHMicroServer.standInServer();
        HttpUrl base;
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            base = XHMicroServer.toStandInServer(url);
        } else {
            String serviceUrl = XHMicroServer.getInstance().getServerUrl(serverType);
            if (serviceUrl == null || serviceUrl.isEmpty()) {
                throw new IOException("no address for service " + serverType);
            }
            base = XHMicroServer.toStandInServer(join(serviceUrl, url));
        }
        String verb = method == null ? "GET" : method.toUpperCase(Locale.ROOT);
        HttpUrl.Builder urlBuilder = base.newBuilder();
        for (Map.Entry<String, String> param : queryParams.entrySet()) {
            if (param.getKey() != null && param.getValue() != null) {
                urlBuilder.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        RequestBody body = null;
        if (bodyData != null) {
            if (verb.equals("GET") || verb.equals("HEAD")) {
                addFieldsAsQuery(urlBuilder, bodyData);
            } else {
                String json = bodyData instanceof String ? (String) bodyData : GSON.toJson(bodyData);
                body = RequestBody.create(json, JSON);
            }
        }
        if (body == null && (verb.equals("POST") || verb.equals("PUT") || verb.equals("PATCH"))) {
            body = RequestBody.create(new byte[0], JSON);
        }
        return new Request.Builder().url(urlBuilder.build()).method(verb, body).build();
    }

    private static String join(String baseUrl, String path) {
        String p = path == null ? "" : path;
        if (baseUrl.endsWith("/") && p.startsWith("/")) {
            return baseUrl + p.substring(1);
        }
        if (!baseUrl.endsWith("/") && !p.isEmpty() && !p.startsWith("/")) {
            return baseUrl + "/" + p;
        }
        return baseUrl + p;
    }

    private static void addFieldsAsQuery(HttpUrl.Builder urlBuilder, Object data) {
        JsonElement tree = data instanceof String ? null : GSON.toJsonTree(data);
        if (tree == null || !tree.isJsonObject()) {
            return;
        }
        for (Map.Entry<String, JsonElement> field : tree.getAsJsonObject().entrySet()) {
            String text = Answer.text(field.getValue());
            if (text != null) {
                urlBuilder.addQueryParameter(field.getKey(), text);
            }
        }
    }

    private static Object convert(JsonElement data, Type type) {
        if (type == String.class || type == CharSequence.class) {
            return Answer.text(data);
        }
        if (data == null || data.isJsonNull()) {
            return null;
        }
        return GSON.fromJson(data, type);
    }

    /** The type argument the callback's class gives HttpCallBack's T, through any generic subclass. */
    static Type responseType(Class<?> callbackClass) {
        Map<TypeVariable<?>, Type> bound = new HashMap<>();
        Type current = callbackClass;
        while (current != null) {
            Class<?> raw = TypeToken.get(current).getRawType();
            if (current instanceof ParameterizedType) {
                Type[] args = ((ParameterizedType) current).getActualTypeArguments();
                TypeVariable<?>[] vars = raw.getTypeParameters();
                for (int i = 0; i < vars.length && i < args.length; i++) {
                    bound.put(vars[i], resolve(args[i], bound));
                }
            }
            if (raw == XHRequestCallBack.HttpCallBack.class) {
                Type t = bound.get(raw.getTypeParameters()[0]);
                return t == null ? Object.class : t;
            }
            current = raw.getGenericSuperclass();
        }
        return Object.class;
    }

    private static Type resolve(Type type, Map<TypeVariable<?>, Type> bound) {
        if (type instanceof TypeVariable) {
            Type t = bound.get(type);
            return t == null ? Object.class : t;
        }
        if (type instanceof WildcardType) {
            return resolve(((WildcardType) type).getUpperBounds()[0], bound);
        }
        if (type instanceof GenericArrayType) {
            return TypeToken.getArray(resolve(((GenericArrayType) type).getGenericComponentType(), bound)).getType();
        }
        if (type instanceof ParameterizedType) {
            ParameterizedType p = (ParameterizedType) type;
            Type[] args = p.getActualTypeArguments();
            Type[] resolved = new Type[args.length];
            boolean changed = false;
            for (int i = 0; i < args.length; i++) {
                resolved[i] = resolve(args[i], bound);
                changed |= resolved[i] != args[i];
            }
            if (!changed) {
                return p;
            }
            try {
                return TypeToken.getParameterized(p.getRawType(), resolved).getType();
            } catch (IllegalArgumentException e) {
                return p.getRawType();
            }
        }
        return type;
    }
}
