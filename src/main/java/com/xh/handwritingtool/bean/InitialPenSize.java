package com.xh.handwritingtool.bean;

/**
 * Initial pen width; the code is its position in PenResConfig's width array
 */
public enum InitialPenSize {
    SMALL(0),
    NORMAL(1),
    BIG(2),
    LARGE(3);

    private final int code;

    InitialPenSize(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
