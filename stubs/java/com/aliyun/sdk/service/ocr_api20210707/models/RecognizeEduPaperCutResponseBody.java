// Stand-in for the Aliyun OCR SDK (com.aliyun:alibabacloud-ocr_api20210707), not served here: the
// reply body, whose data is the layout result as a JSON string.
package com.aliyun.sdk.service.ocr_api20210707.models;

public final class RecognizeEduPaperCutResponseBody {
    private final String data;
    private final String requestId;

    public RecognizeEduPaperCutResponseBody(String data, String requestId) {
        this.data = data;
        this.requestId = requestId;
    }

    public String getData() {
        return data;
    }

    public String getRequestId() {
        return requestId;
    }
}
