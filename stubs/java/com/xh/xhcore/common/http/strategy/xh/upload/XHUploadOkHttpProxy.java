// Stand-in for the maker's core library (com.xh.xhcore), not to be had here: a file upload over
// OkHttp, as one multipart/form-data POST to the given URL with scheme, host and port replaced by
// xh.server.url. The form is written at the top of XHMicroServer.
package com.xh.xhcore.common.http.strategy.xh.upload;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.xh.xhcore.common.http.XHMicroServer;
import com.xh.xhcore.common.http.XHRequestCallBack;
import com.xh.xhcore.common.http.strategy.xh.XHBaseOkHttpProxy;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class XHUploadOkHttpProxy extends XHBaseOkHttpProxy {

    private final List<String> localPaths = new ArrayList<>();
    private List<String> extraPath;
    private XHRequestCallBack.XHUploadCallBack callback;

    public XHUploadOkHttpProxy setLocalPath(String localPath) {
        localPaths.clear();
        localPaths.add(localPath);
        return this;
    }

    public XHUploadOkHttpProxy setLocalPaths(String[] paths) {
        localPaths.clear();
        if (paths != null) {
            localPaths.addAll(Arrays.asList(paths));
        }
        return this;
    }

    /** Folders under which the server stores the files, e.g. ["gqstu", "<millis>"]. */
    public XHUploadOkHttpProxy setAliyunExtraPath(List<String> extraPath) {
        this.extraPath = extraPath;
        return this;
    }

    public XHUploadOkHttpProxy setCallback(XHRequestCallBack.XHUploadCallBack callback) {
        this.callback = callback;
        return this;
    }

    @Override
    protected void call() {
        Request request;
        try {
            request = buildRequest();
        } catch (IOException e) {
            fail(CODE_NOT_SENT, e.getMessage());
            return;
        }
        Answer answer = send(client(), request, "upload to " + request.url());
        if (answer == null) {
            return;
        }
        if (!answer.ok) {
            fail(answer.code, answer.msg);
            return;
        }
        String result = Answer.text(answer.data);
        XHRequestCallBack.XHUploadCallBack target = callback;
        if (target != null) {
            deliver(() -> target.success(100, result));
        }
    }

    @Override
    protected void fail(int code, String msg) {
        XHRequestCallBack.XHUploadCallBack target = callback;
        if (target != null) {
            deliver(() -> target.failed(code, msg));
        }
    }

    private Request buildRequest() throws IOException {
        if (localPaths.isEmpty()) {
            throw new IOException("no file to upload");
        }
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (String path : localPaths) {
            File file = path == null ? null : new File(path);
            if (file == null || !file.isFile()) {
                throw new IOException("file not found: " + path);
            }
            String type = URLConnection.guessContentTypeFromName(file.getName());
            MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
            form.addFormDataPart("file", file.getName(), RequestBody.create(file, mediaType));
        }
        if (extraPath != null && !extraPath.isEmpty()) {
            form.addFormDataPart("extraPath", String.join("/", extraPath));
        }
        JsonObject params = jsonParams();
        if (params != null) {
            for (Map.Entry<String, JsonElement> param : params.entrySet()) {
                String value = Answer.text(param.getValue());
                if (!"timeout".equals(param.getKey()) && value != null) {
                    form.addFormDataPart(param.getKey(), value);
                }
            }
        }
        return new Request.Builder().url(XHMicroServer.toStandInServer(url)).post(form.build()).build();
    }
}
