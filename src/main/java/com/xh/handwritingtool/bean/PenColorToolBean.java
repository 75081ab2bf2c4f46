/*
 * Immutable record of the two icons that make up the pen button for one colour and one line type.
 * The upper icon follows the colour and the lower icon follows the line type, matching
 * PenResConfig's head top and head bottom arrays. Like PenColorSelectBean, it keeps the colour
 * both as a resource id and as a value.
 */
package com.xh.handwritingtool.bean;

import com.pelnotor.xh_handwriting.DrawType;

/**
 * Pen button icons for one combination of colour and line type
 */
public class PenColorToolBean {
    private final int penColorResId;
    private final int penColor;
    private final DrawType penDrawType;
    private final int headTopPenDrawableResId;
    private final int headBottomPenDrawableResId;

    public PenColorToolBean(int penColorResId, int penColor, DrawType penDrawType, int headTopPenDrawableResId,
                            int headBottomPenDrawableResId) {
        this.penColorResId = penColorResId;
        this.penColor = penColor;
        this.penDrawType = penDrawType;
        this.headTopPenDrawableResId = headTopPenDrawableResId;
        this.headBottomPenDrawableResId = headBottomPenDrawableResId;
    }

    public int getPenColorResId() {
        return penColorResId;
    }

    public int getPenColor() {
        return penColor;
    }

    public DrawType getPenDrawType() {
        return penDrawType;
    }

    public int getHeadTopPenDrawableResId() {
        return headTopPenDrawableResId;
    }

    public int getHeadBottomPenDrawableResId() {
        return headBottomPenDrawableResId;
    }
}
