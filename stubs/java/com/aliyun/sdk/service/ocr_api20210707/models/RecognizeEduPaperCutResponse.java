// Stand-in for the Aliyun OCR SDK (com.aliyun:alibabacloud-ocr_api20210707), not served here: the
// reply of the "edu paper cut" call.
package com.aliyun.sdk.service.ocr_api20210707.models;

import java.util.Collections;
import java.util.Map;

public final class RecognizeEduPaperCutResponse {
    private final int statusCode;
    private final RecognizeEduPaperCutResponseBody body;

    public RecognizeEduPaperCutResponse(int statusCode, RecognizeEduPaperCutResponseBody body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Map<String, String> getHeaders() {
        return Collections.emptyMap();
    }

    public RecognizeEduPaperCutResponseBody getBody() {
        return body;
    }
}
