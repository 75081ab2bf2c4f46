// Stand-in for the Aliyun credentials SDK (com.aliyun:credentials / aliyun-java-auth), not served
// here: only the builder RecognizeEduPaperCutHelper uses.
package com.aliyun.auth.credentials;

/**
 * An access key pair.
 */
public final class Credential {
    private final String accessKeyId;
    private final String accessKeySecret;

    private Credential(Builder builder) {
        this.accessKeyId = builder.accessKeyId;
        this.accessKeySecret = builder.accessKeySecret;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String accessKeyId() {
        return accessKeyId;
    }

    public String accessKeySecret() {
        return accessKeySecret;
    }

    public static final class Builder {
        private String accessKeyId;
        private String accessKeySecret;

        public Builder accessKeyId(String accessKeyId) {
            this.accessKeyId = accessKeyId;
            return this;
        }

        public Builder accessKeySecret(String accessKeySecret) {
            this.accessKeySecret = accessKeySecret;
            return this;
        }

        public Credential build() {
            return new Credential(this);
        }
    }
}
