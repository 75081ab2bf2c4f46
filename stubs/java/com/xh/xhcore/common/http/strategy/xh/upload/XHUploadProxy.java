// Stand-in for the maker's core library (com.xh.xhcore), not to be had here: factory of upload
// proxies.
package com.xh.xhcore.common.http.strategy.xh.upload;

public class XHUploadProxy {

    private XHUploadProxy() {
    }

    public static XHUploadOkHttpProxy createOkHttp() {
        return new XHUploadOkHttpProxy();
    }
}
