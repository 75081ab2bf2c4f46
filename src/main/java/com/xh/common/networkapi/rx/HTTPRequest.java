package com.xh.common.networkapi.rx;

import com.xh.common.interceptors.InterceptorUtils;
import com.xh.xhcore.common.http.strategy.xh.request.XHRequestOkHttpProxy;
import com.xh.xhcore.common.http.strategy.xh.request.XHRequestProxy;

/**
 * Builds a request of the app service (SA101018) for RxNetHelper. GET data goes out as query
 * parameters, POST data as the JSON body.
 */
public class HTTPRequest {

    public static final String SERVICE_ID = "SA101018";

    private final String method;
    private final String url;
    private Object data;

    private HTTPRequest(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public static HTTPRequest sendGet(String url) {
        return new HTTPRequest("GET", url);
    }

    public static HTTPRequest sendPost(String url) {
        return new HTTPRequest("POST", url);
    }

    public HTTPRequest setData(Object data) {
        this.data = data;
        return this;
    }

    /**
     * A proxy ready to send; RxNetHelper sets its callback and starts it.
     */
    public XHRequestOkHttpProxy create() {
        XHRequestOkHttpProxy proxy = XHRequestProxy.createOkHttp();
        proxy.setServerType(SERVICE_ID);
        proxy.setUrl(url);
        proxy.setMethod(method);
        proxy.setInterceptors(InterceptorUtils.getInterceptors());
        if (data != null) {
            proxy.setBodyData(data);
        }
        return proxy;
    }
}
