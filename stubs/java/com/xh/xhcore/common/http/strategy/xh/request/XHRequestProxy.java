// Stand-in for the maker's core library (com.xh.xhcore), not to be had here: factory of service
// request proxies.
package com.xh.xhcore.common.http.strategy.xh.request;

public class XHRequestProxy {

    private XHRequestProxy() {
    }

    public static XHRequestOkHttpProxy createOkHttp() {
        return new XHRequestOkHttpProxy();
    }
}
