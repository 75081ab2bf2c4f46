package com.xh.common.networkapi.rx;

import com.google.gson.Gson;
import com.xh.android.bean.RequestFailBean;
import com.xh.common.networkapi.NetworkException;
import com.xh.xhcore.common.http.XHRequestCallBack;
import com.xh.xhcore.common.http.strategy.xh.request.XHRequestOkHttpProxy;

import java.lang.reflect.Type;

import io.reactivex.Single;

/**
 * Turns a request proxy into a Single of the answer's data.
 */
public class RxNetHelper {

    private static final Gson GSON = new Gson();

    private RxNetHelper() {
    }

    /**
     * The request is sent on subscription. The data is parsed into type; a failure, or data that
     * parses to nothing, ends the Single with a NetworkException carrying the failure bean.
     */
    public static <T> Single<T> convertRxRequest(XHRequestOkHttpProxy proxy, Type type) {
        return Single.create(emitter -> {
            proxy.setCallback(new XHRequestCallBack.HttpCallBack<String>() {
                @Override
                public void success(String data) {
                    T value;
                    try {
                        value = data == null ? null : GSON.fromJson(data, type);
                    } catch (Exception e) {
                        emitter.tryOnError(networkException(-2, "返回内容解析失败：" + e.getMessage()));
                        return;
                    }
                    if (value == null) {
                        emitter.tryOnError(networkException(-2, "返回内容为空"));
                    } else {
                        emitter.onSuccess(value);
                    }
                }

                @Override
                public void failed(int code, String msg) {
                    emitter.tryOnError(networkException(code, msg));
                }
            });
            proxy.setExchangeToMainThread(false);
            proxy.request();
        });
    }

    private static NetworkException networkException(int code, String msg) {
        RequestFailBean bean = new RequestFailBean();
        bean.setErrorCode(code);
        bean.setBusinessErrorMsg(msg);
        return new NetworkException(msg, bean);
    }
}
