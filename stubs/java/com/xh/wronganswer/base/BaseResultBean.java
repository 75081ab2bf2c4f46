// Stand-in for the maker's wrong-answer module (com.xh.wronganswer), not to be had here: the
// QA-room service's own answer envelope, {"code":200,"msg":"...","data":...}; 200 means success.
package com.xh.wronganswer.base;

public class BaseResultBean<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
