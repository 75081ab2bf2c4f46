package com.xh.common.networkapi.listener;

import com.xh.android.bean.RequestFailBean;
import com.xh.xhcore.common.http.XHRequestCallBack;

/**
 * Listener of one API request. The request layer parses the answer's data into T (the type
 * argument of the concrete listener) and calls success, or calls failed; both end in exactly one
 * of onSuccess / onError.
 */
public abstract class AbstractOnApiListener<T> extends XHRequestCallBack.HttpCallBack<T> {

    public abstract void onSuccess(T data);

    public abstract void onError(RequestFailBean bean);

    @Override
    public void success(T data) {
        onSuccess(data);
    }

    /**
     * The code and message of the request layer become the failure bean's error code and
     * business message.
     */
    @Override
    public void failed(int code, String msg) {
        RequestFailBean bean = new RequestFailBean();
        bean.setErrorCode(code);
        bean.setBusinessErrorMsg(msg);
        onError(bean);
    }
}
