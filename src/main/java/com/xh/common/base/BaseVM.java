package com.xh.common.base;

import androidx.lifecycle.ViewModel;

import com.xh.common.networkapi.BaseBrushApiImpl;
import com.xh.common.networkapi.listener.AbstractOnApiListener;
import com.xh.xhcore.common.http.strategy.xh.request.XHRequestOkHttpProxy;

import java.util.Map;

/**
 * View model that sends the app's requests to the micro-services, with the same request helpers
 * the API classes use.
 */
public class BaseVM extends ViewModel {
    private final BaseBrushApiImpl api = new BaseBrushApiImpl();

    /**
     * GET with the entries of params as query parameters; null sends none.
     */
    public <T> XHRequestOkHttpProxy getRequest(String serverType, String url, Map<String, String> params,
                                               AbstractOnApiListener<T> callback) {
        return api.getRequest(serverType, url, params, callback);
    }

    /**
     * POST with data as the JSON body.
     */
    public <T> XHRequestOkHttpProxy postRequest(String serverType, String url, Object data,
                                                AbstractOnApiListener<T> callback) {
        return api.postRequest(serverType, url, data, callback);
    }

    /**
     * PATCH with data as the JSON body.
     */
    public <T> XHRequestOkHttpProxy patchRequest(String serverType, String url, Object data,
                                                 AbstractOnApiListener<T> callback) {
        return api.patchRequest(serverType, url, data, callback);
    }
}
