// Stand-in for the maker's core library (com.xh.xhcore), not to be had here: the callbacks of the
// request, upload and download proxies. Exactly one of success/failed is called per request.
package com.xh.xhcore.common.http;

public class XHRequestCallBack {

    private XHRequestCallBack() {
    }

    /**
     * Callback of a service request. T is read from the subclass's type argument and the answer's
     * data is parsed into it (a String callback gets the data's JSON text, or the plain text of a
     * JSON string).
     */
    public abstract static class HttpCallBack<T> {

        public abstract void success(T t);

        /**
         * @param code the server's non-zero code, the HTTP status when it is not 2xx, -1 when
         *             nothing could be sent or no answer came, -2 when the answer was unreadable
         */
        public abstract void failed(int code, String msg);
    }

    public abstract static class XHUploadCallBack {

        /** Called once, when the upload is done: progress is 100 and path the server's answer. */
        public abstract void success(int progress, String path);

        public abstract void failed(int code, String msg);
    }

    public abstract static class XHDownloadCallBack {

        /** Called once the file is completely saved, with the path it was saved to. */
        public abstract void success(String path);

        public abstract void failed(int code, String msg);
    }
}
