// Stand-in for the Aliyun POP gateway SDK (com.aliyun:aliyun-gateway-pop), not served here: the
// client-side error of a call, with the request id it belongs to.
package com.aliyun.sdk.gateway.pop.exception;

public class PopClientException extends RuntimeException {
    private final String requestId;

    public PopClientException(String message, String requestId) {
        super(message);
        this.requestId = requestId;
    }

    public String getRequestId() {
        return requestId;
    }
}
