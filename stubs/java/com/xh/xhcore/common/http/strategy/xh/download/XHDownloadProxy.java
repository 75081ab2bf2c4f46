// Stand-in for the maker's core library (com.xh.xhcore), not to be had here: factory of download
// proxies.
package com.xh.xhcore.common.http.strategy.xh.download;

public class XHDownloadProxy {

    private XHDownloadProxy() {
    }

    public static XHDownloadOkHttpProxy createOkHttp() {
        return new XHDownloadOkHttpProxy();
    }
}
