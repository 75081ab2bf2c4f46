package com.xh.handwritingtool.bean;

/**
 * Initial pen colour; the code is its position in PenResConfig's colour arrays
 */
public enum InitialPenColor {
    BLACK(0),
    DEEP_BLUE(1),
    DEEP_GREEN(2),
    BLUE(3),
    GREEN(4),
    PURPLE(5),
    ORANGE(6),
    WHITE(7),
    RED(8),
    STUDENT_RED(9);

    private final int code;

    InitialPenColor(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
