package com.xh.android.bean;

import java.io.Serializable;

/**
 * What a failed request hands to its listener: the HTTP or business error code, the server's
 * message, and the texts the app itself may set (customMsg for its own failures, tipInfo for a
 * message meant to be shown as it is).
 */
public class RequestFailBean implements Serializable {
    private int errorCode;
    private String businessErrorMsg;
    private String customMsg;
    private String tipInfo;

    public RequestFailBean() {
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getBusinessErrorMsg() {
        return businessErrorMsg;
    }

    public void setBusinessErrorMsg(String businessErrorMsg) {
        this.businessErrorMsg = businessErrorMsg;
    }

    public String getCustomMsg() {
        return customMsg;
    }

    public void setCustomMsg(String customMsg) {
        this.customMsg = customMsg;
    }

    public String getTipInfo() {
        return tipInfo;
    }

    public void setTipInfo(String tipInfo) {
        this.tipInfo = tipInfo;
    }

    @Override
    public String toString() {
        return "RequestFailBean{errorCode=" + errorCode + ", businessErrorMsg='" + businessErrorMsg
                + "', customMsg='" + customMsg + "', tipInfo='" + tipInfo + "'}";
    }
}
