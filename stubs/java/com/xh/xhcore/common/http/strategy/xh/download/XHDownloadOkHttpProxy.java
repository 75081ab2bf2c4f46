// Stand-in for the maker's core library (com.xh.xhcore), not to be had here: a file download over
// OkHttp from the given URL with scheme, host and port replaced by xh.server.url. The file is
// written beside the save path first and moved there once complete.
package com.xh.xhcore.common.http.strategy.xh.download;

import com.xh.xhcore.common.http.XHMicroServer;
import com.xh.xhcore.common.http.XHRequestCallBack;
import com.xh.xhcore.common.http.strategy.xh.XHBaseOkHttpProxy;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class XHDownloadOkHttpProxy extends XHBaseOkHttpProxy {

    private String savePath;
    private XHRequestCallBack.XHDownloadCallBack callback;

    public XHDownloadOkHttpProxy setSavePath(String savePath) {
        this.savePath = savePath;
        return this;
    }

    public XHDownloadOkHttpProxy setCallback(XHRequestCallBack.XHDownloadCallBack callback) {
        this.callback = callback;
        return this;
    }

    @Override
    protected void call() {
        Request request;
        try {
            if (savePath == null || savePath.isEmpty()) {
                throw new IOException("no path to save " + url + " to");
            }
            request = new Request.Builder().url(XHMicroServer.toStandInServer(url)).get().build();
        } catch (IOException e) {
            fail(CODE_NOT_SENT, e.getMessage());
            return;
        }
        File target = new File(savePath);
        File partial = new File(savePath + ".part");
        try (Response response = client().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                fail(response.code(), response.message());
                return;
            }
            File parent = target.getAbsoluteFile().getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                throw new IOException("cannot create " + parent);
            }
            ResponseBody body = response.body();
            if (body == null) {
                throw new IOException("answer without body");
            }
            try (InputStream in = body.byteStream()) {
                Files.copy(in, partial.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            Files.move(partial.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            partial.delete();
            fail(CODE_NOT_SENT, "download of " + request.url() + ": " + e);
            return;
        }
        XHRequestCallBack.XHDownloadCallBack cb = callback;
        if (cb != null) {
            String path = savePath;
            deliver(() -> cb.success(path));
        }
    }

    @Override
    protected void fail(int code, String msg) {
        XHRequestCallBack.XHDownloadCallBack cb = callback;
        if (cb != null) {
            deliver(() -> cb.failed(code, msg));
        }
    }
}
