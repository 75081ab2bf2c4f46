// Stand-in for the maker's core library (com.xh.xhcore), not to be had here: micro-service
// discovery (service id -> base URL) and the one setting that points every request at the
// stand-in server.
//
// Contract with the stand-in server (also in /work/tools/requests/data.md):
// - Setting: system property xh.server.url, e.g. http://127.0.0.1:18080 (no default). Every
//   request goes to its scheme+host+port; the path and query of the URL the code builds are kept.
//   Unset: nothing is sent and every request fails through its callback (code -1).
// - Micro-service list: GET <xh.server.url>/microservice/list answers
//     {"code":0,"msg":"","data":[{"serviceId":"SA101018","url":"http://127.0.0.1:18080"}, ...]}
//   with an entry for each service the app calls (SA101018, CA107001, SA104021, SB103015, SB103007).
//   A url may carry a path prefix; it is kept in front of the API path.
// - Service requests (XHRequestOkHttpProxy): <service url><path>, method GET/POST/PATCH/DELETE.
//   Query parameters: the Map arguments of BaseBrushApi's Map overloads; for GET also the top-level
//   fields of the object argument (its Gson JSON: strings/numbers/booleans as text, objects and
//   arrays as JSON text, nulls left out). Body: POST/PATCH/DELETE with an object argument send its
//   Gson JSON (application/json; charset=utf-8); POST/PATCH without one send an empty body.
//   Headers: whatever com.xh.common.interceptors.InterceptorUtils adds.
// - Every answer (services and file upload) is HTTP 200 with {"code":0,"msg":"...","data":<value>}:
//   code 0 is success and data is parsed into the listener's type (a String listener gets the data's
//   JSON text, or the text itself when data is a JSON string). A non-zero code fails with (code, msg);
//   an HTTP status other than 2xx fails with (status, msg of the body if it has one).
// - File upload (absolute URL, host replaced): POST .../XHFileServer/file/upload/CA101006,
//   multipart/form-data with part "file" (the file, with its name), field "extraPath" (e.g.
//   "gqstu/1700000000000") and any other key of the request's JSON params except "timeout";
//   data = the stored file's absolute http URL (a JSON string).
//   Zip upload: POST .../XHFileServer/file/zip/upload/CA101006, the same form with one "file" part
//   per file in order; data = [{"url":"http://...","md5":"..."}, ...] in the same order.
// - Download: GET of the URL the data carries (host replaced); a 2xx answer's body is the file.
package com.xh.xhcore.common.http;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.xh.xhcore.common.config.XHAppConfigProxy;
import com.xh.xhcore.common.http.strategy.LogUtils;
import com.xh.xhcore.common.http.strategy.xh.request.XHRequestOkHttpProxy;
import com.xh.xhcore.common.http.strategy.xh.request.XHRequestProxy;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;

public class XHMicroServer {

    public static final String SERVER_URL_PROPERTY = "xh.server.url";

    private static final XHMicroServer INSTANCE = new XHMicroServer();

    private final Map<String, String> serviceUrls = new ConcurrentHashMap<>();

    public static XHMicroServer getInstance() {
        return INSTANCE;
    }

    /**
     * Fetches the service list and keeps it; the callback gets the list's JSON text. On failure the
     * list kept so far stays in use.
     */
    public void getMicroServiceIPList(XHRequestCallBack.HttpCallBack<String> callback) {
        String server = System.getProperty(SERVER_URL_PROPERTY, "").trim();
        String listUrl = server.isEmpty() ? "" : trimEnd(server) + "/microservice/list";
        XHRequestOkHttpProxy proxy = XHRequestProxy.createOkHttp();
        proxy.setMethod("GET");
        proxy.setUrl(listUrl);
        proxy.setExchangeToMainThread(true);
        proxy.setCallback(new XHRequestCallBack.HttpCallBack<String>() {
            @Override
            public void success(String data) {
                List<MicroService> list;
                try {
                    list = new Gson().fromJson(data, new TypeToken<List<MicroService>>() {}.getType());
                } catch (JsonParseException e) {
                    failed(-2, "unreadable service list: " + e.getMessage());
                    return;
                }
                if (list != null) {
                    for (MicroService service : list) {
                        if (service != null && service.serviceId != null && service.url != null) {
                            serviceUrls.put(service.serviceId, service.url);
                        }
                    }
                }
                if (callback != null) {
                    callback.success(data);
                }
            }

            @Override
            public void failed(int code, String msg) {
                LogUtils.d("XHMicroServer", "service list not fetched: " + code + " " + msg);
                if (callback != null) {
                    callback.failed(code, msg);
                }
            }
        });
        proxy.request();
    }

    /** The service's base URL from the fetched list, else from the app config's defaults. */
    public String getServerUrl(String serviceId) {
        if (serviceId == null) {
            return null;
        }
        String url = serviceUrls.get(serviceId);
        if (url == null || url.isEmpty()) {
            url = XHAppConfigProxy.getInstance().getMicroServerDefaultMap().get(serviceId);
        }
        return url;
    }

    /**
     * The URL with its scheme, host and port replaced by those of xh.server.url.
     *
     * @throws IOException when the setting is missing or either URL is not an http(s) URL
     */
    public static HttpUrl toStandInServer(String url) throws IOException {
        HttpUrl serverUrl = standInServer();
        HttpUrl target = url == null ? null : HttpUrl.parse(url);
        if (target == null) {
            throw new IOException("not an http(s) URL: " + url);
        }
        return target.newBuilder().scheme(serverUrl.scheme()).host(serverUrl.host()).port(serverUrl.port()).build();
    }

    /**
     * @throws IOException when xh.server.url is missing or not an http(s) URL
     */
    public static HttpUrl standInServer() throws IOException {
        String server = System.getProperty(SERVER_URL_PROPERTY, "").trim();
        if (server.isEmpty()) {
            throw new IOException(SERVER_URL_PROPERTY + " is not set, nothing is sent");
        }
        HttpUrl serverUrl = HttpUrl.parse(server);
        if (serverUrl == null) {
            throw new IOException(SERVER_URL_PROPERTY + " is not an http(s) URL: " + server);
        }
        return serverUrl;
    }

    private static String trimEnd(String url) {
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    private static class MicroService {
        @SerializedName("serviceId")
        String serviceId;
        @SerializedName("url")
        String url;
    }
}
