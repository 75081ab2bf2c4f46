// Stand-in for the Aliyun OCR SDK (com.aliyun:alibabacloud-ocr_api20210707), not served here, and
// for the cloud service behind it: the "edu paper cut" call answers, off the caller's thread, with
// one question cut covering the whole image it was sent. An unreadable image fails with a
// PopClientException, as the real client reports bad requests.
package com.aliyun.sdk.service.ocr_api20210707;

import android.graphics.BitmapFactory;

import com.aliyun.auth.credentials.provider.StaticCredentialProvider;
import com.aliyun.sdk.gateway.pop.exception.PopClientException;
import com.aliyun.sdk.service.ocr_api20210707.models.RecognizeEduPaperCutRequest;
import com.aliyun.sdk.service.ocr_api20210707.models.RecognizeEduPaperCutResponse;
import com.aliyun.sdk.service.ocr_api20210707.models.RecognizeEduPaperCutResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import darabonba.core.client.ClientOverrideConfiguration;

public final class AsyncClient implements AutoCloseable {

    private final String region;
    private final StaticCredentialProvider credentialsProvider;
    private final ClientOverrideConfiguration overrideConfiguration;
    private volatile boolean closed;

    private AsyncClient(Builder builder) {
        this.region = builder.region;
        this.credentialsProvider = builder.credentialsProvider;
        this.overrideConfiguration = builder.overrideConfiguration;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getRegion() {
        return region;
    }

    /**
     * The provider's key pair is never read, only checked for presence, and the region and
     * override configuration play no part in the call, whereas the real client signs the request
     * with the access key and sends it to the OCR endpoint of the region or of the override.
     */
    public CompletableFuture<RecognizeEduPaperCutResponse> recognizeEduPaperCut(final RecognizeEduPaperCutRequest request) {
        if (closed) throw new IllegalStateException("client is closed");
        final String requestId = UUID.randomUUID().toString().toUpperCase();
        return CompletableFuture.supplyAsync(() -> {
            if (credentialsProvider == null) {
                throw new PopClientException("MissingCredentials: no credentials provider", requestId);
            }
            byte[] image = readAll(request == null ? null : request.getBody(), requestId);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(image, 0, image.length, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                throw new PopClientException("InvalidImage: the body is not a readable image", requestId);
            }
            // Only the image's width and height shape the answer: the single subject's text, ids
            // and word info stay empty, while the service fills them from what it recognises on
            // the page.
            String data = layout(options.outWidth, options.outHeight, requestId);
            return new RecognizeEduPaperCutResponse(200, new RecognizeEduPaperCutResponseBody(data, requestId));
        });
    }

    private static byte[] readAll(InputStream in, String requestId) {
        if (in == null) throw new PopClientException("MissingBody: no image", requestId);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) out.write(buffer, 0, len);
            return out.toByteArray();
        } catch (IOException e) {
            throw new PopClientException("InvalidBody: " + e.getMessage(), requestId);
        }
    }

    /**
     * The layout result: one page of the image's size holding one question whose outline is the
     * whole image.
     */
    private static String layout(int width, int height, String requestId) {
        try {
            JSONArray pos = new JSONArray()
                    .put(point(0, 0)).put(point(width, 0)).put(point(width, height)).put(point(0, height));
            JSONObject content = new JSONObject().put("doc_index", 0).put("pos", pos);
            JSONObject subject = new JSONObject()
                    .put("content_list_info", new JSONArray().put(content))
                    .put("ids", new JSONArray())
                    .put("is_multipage", false)
                    .put("prism_wordsInfo", new JSONArray())
                    .put("text", "");
            JSONObject page = new JSONObject()
                    .put("angle", 0)
                    .put("doc_index", 0)
                    .put("height", height)
                    .put("orgHeight", height)
                    .put("orgWidth", width)
                    .put("page_id", 0)
                    .put("subject_list", new JSONArray().put(subject))
                    .put("width", width);
            return new JSONObject()
                    .put("algo_version", "")
                    .put("page_list", new JSONArray().put(page))
                    .put("requestId", requestId)
                    .toString();
        } catch (JSONException e) {
            throw new PopClientException("InternalError: " + e.getMessage(), requestId);
        }
    }

    private static JSONObject point(int x, int y) throws JSONException {
        return new JSONObject().put("x", x).put("y", y);
    }

    @Override
    public void close() {
        // Only a flag is set, so later calls throw while calls already started still finish; the
        // real client also shuts down its HTTP resources here.
        closed = true;
    }

    public static final class Builder {
        private String region;
        private StaticCredentialProvider credentialsProvider;
        private ClientOverrideConfiguration overrideConfiguration;

        public Builder region(String region) {
            this.region = region;
            return this;
        }

        public Builder credentialsProvider(StaticCredentialProvider credentialsProvider) {
            this.credentialsProvider = credentialsProvider;
            return this;
        }

        public Builder overrideConfiguration(ClientOverrideConfiguration overrideConfiguration) {
            this.overrideConfiguration = overrideConfiguration;
            return this;
        }

        public AsyncClient build() {
            return new AsyncClient(this);
        }
    }
}
