package com.zalnerex.service.file;

import com.xh.xhcore.common.http.strategy.xh.download.XHDownloadOkHttpProxy;

/**
 * Callbacks of the file service.
 */
public class FileServiceCallback {

    /**
     * Outcome of one download: success with the local path, or failure with a code and message.
     */
    public abstract static class Download {

        public abstract void success(String localPath);

        public abstract void failed(int errorCode, String errorMsg);

        /**
         * Called before the transfer starts, with the proxy that runs it.
         */
        public void beforeStart(boolean isSupportMultiLoad, XHDownloadOkHttpProxy proxy) {
        }
    }
}
