/*
 * Pairs a colour resource id with the colour value it resolves to and the picture shown for it in
 * the colour list, all fixed at construction. ILineStateListener.onPenColorSelected takes the
 * value, not the id, so both are kept side by side.
 */
package com.xh.handwritingtool.bean;

/**
 * An entry of the colour list
 */
public class PenColorSelectBean {
    /** Colour resource */
    private final int penColorResId;
    /** Colour value */
    private final int penColor;
    /** Colour picture shown in the list */
    private final int penColorDrawableResId;

    public PenColorSelectBean(int penColorResId, int penColor, int penColorDrawableResId) {
        this.penColorResId = penColorResId;
        this.penColor = penColor;
        this.penColorDrawableResId = penColorDrawableResId;
    }

    public int getPenColorResId() {
        return penColorResId;
    }

    public int getPenColor() {
        return penColor;
    }

    public int getPenColorDrawableResId() {
        return penColorDrawableResId;
    }

    @Override
    public String toString() {
        return "PenColorSelectBean{penColorResId=" + penColorResId + ", penColor=" + penColor
                + ", penColorDrawableResId=" + penColorDrawableResId + '}';
    }
}
