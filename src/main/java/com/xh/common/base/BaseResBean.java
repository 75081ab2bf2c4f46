package com.xh.common.base;

import java.io.Serializable;

/**
 * The server's plain reply: a status code (200 for success) and its message.
 */
public class BaseResBean implements Serializable {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
