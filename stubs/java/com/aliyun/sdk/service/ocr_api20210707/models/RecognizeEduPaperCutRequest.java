// Stand-in for the Aliyun OCR SDK (com.aliyun:alibabacloud-ocr_api20210707), not served here: the
// "edu paper cut" request with the fields RecognizeEduPaperCutHelper sets.
package com.aliyun.sdk.service.ocr_api20210707.models;

import java.io.InputStream;

public final class RecognizeEduPaperCutRequest {
    private final InputStream body;
    private final String cutType;
    private final String imageType;

    private RecognizeEduPaperCutRequest(Builder builder) {
        this.body = builder.body;
        this.cutType = builder.cutType;
        this.imageType = builder.imageType;
    }

    public static Builder builder() {
        return new Builder();
    }

    public InputStream getBody() {
        return body;
    }

    public String getCutType() {
        return cutType;
    }

    public String getImageType() {
        return imageType;
    }

    public static final class Builder {
        private InputStream body;
        private String cutType;
        private String imageType;

        /** The image data. */
        public Builder body(InputStream body) {
            this.body = body;
            return this;
        }

        /** "question" or "answer". */
        public Builder cutType(String cutType) {
            this.cutType = cutType;
            return this;
        }

        /** "photo" or "scan". */
        public Builder imageType(String imageType) {
            this.imageType = imageType;
            return this;
        }

        public RecognizeEduPaperCutRequest build() {
            return new RecognizeEduPaperCutRequest(this);
        }
    }
}
