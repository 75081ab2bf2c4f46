package com.xh.common.networkapi;

import com.xh.android.bean.RequestFailBean;

/**
 * A failed request carried through an Rx stream, with the listener's failure bean.
 */
public class NetworkException extends Exception {

    private final RequestFailBean requestFailBean;

    public NetworkException(String message, RequestFailBean requestFailBean) {
        super(message);
        this.requestFailBean = requestFailBean;
    }

    public RequestFailBean getRequestFailBean() {
        return requestFailBean;
    }
}
