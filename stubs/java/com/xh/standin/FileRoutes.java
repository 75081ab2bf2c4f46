// Stand-in for the app's backend, not to be had here: the file server. Uploaded files are kept in
// memory and served back at the URL the upload answers (<server>/files/<id>/<name>).
package com.xh.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

final class FileRoutes {

    static final String UPLOAD = "/XHFileServer/file/upload/{app}";
    static final String ZIP_UPLOAD = "/XHFileServer/file/zip/upload/{app}";
    static final String DOWNLOAD = "/files/{id}/{name}";

    private FileRoutes() {
    }

    static void register(Router router, StandInModel model) {
        // Answers the stored file's absolute URL.
        router.post(UPLOAD, request -> {
            List<Multipart.Part> files = fileParts(request);
            if (files.size() != 1) {
                throw new ApiException(ApiException.CODE_BAD_REQUEST, "单文件上传需要一个file，收到" + files.size() + "个");
            }
            return url(request, store(model, files.get(0), extraPath(request)));
        });
        // Answers [{url, md5}] in the order of the file parts.
        router.post(ZIP_UPLOAD, request -> {
            List<Multipart.Part> files = fileParts(request);
            if (files.isEmpty()) {
                throw new ApiException(ApiException.CODE_BAD_REQUEST, "没有上传文件");
            }
            String extraPath = extraPath(request);
            JsonArray answer = new JsonArray();
            for (Multipart.Part part : files) {
                StandInModel.StoredFile file = store(model, part, extraPath);
                JsonObject item = new JsonObject();
                item.addProperty("url", url(request, file));
                item.addProperty("md5", md5(file.data));
                answer.add(item);
            }
            return answer;
        });
        router.addRaw("GET", DOWNLOAD, request -> {
            StandInModel.StoredFile file = model.file(request.pathParam("id"));
            if (file == null) {
                return new Router.RawResponse(404, "text/plain; charset=utf-8",
                        "文件不存在".getBytes(StandardCharsets.UTF_8));
            }
            String type = file.contentType == null ? "application/octet-stream" : file.contentType;
            return new Router.RawResponse(200, type, file.data);
        });
    }

    private static List<Multipart.Part> fileParts(ApiRequest request) {
        List<Multipart.Part> files = new ArrayList<>();
        for (Multipart.Part part : request.parts()) {
            if ("file".equals(part.name)) {
                files.add(part);
            }
        }
        return files;
    }

    private static String extraPath(ApiRequest request) {
        for (Multipart.Part part : request.parts()) {
            if ("extraPath".equals(part.name)) {
                return part.text();
            }
        }
        return null;
    }

    private static StandInModel.StoredFile store(StandInModel model, Multipart.Part part, String extraPath) {
        return model.storeFile(part.filename, part.contentType, part.data, extraPath);
    }

    static String url(ApiRequest request, StandInModel.StoredFile file) {
        return request.baseUrl() + "/files/" + file.id + "/"
                + URLEncoder.encode(file.name, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
