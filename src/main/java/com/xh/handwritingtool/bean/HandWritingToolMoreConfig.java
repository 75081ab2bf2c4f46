/*
 * Holds one mutable snapshot of the tool bar's settings. The constructor takes every field at
 * once, and the setters then change single fields. A listener given this object through
 * HandToolObserver.IToolConfigChangeObserver.onConfigChange can read the whole state in one place.
 * No setter checks its input, so the tool index, pen size and colour are stored exactly as given.
 * The line type, graph type and extra may each be null.
 */
package com.xh.handwritingtool.bean;

import com.pelnotor.xh_handwriting.DrawType;

/**
 * Full state of the tool bar: chosen tool, line type, graph, width, colour and the scratch paper switch
 */
public class HandWritingToolMoreConfig {
    /**
     * Stored as given; no range is enforced, so a caller that indexes with it must bound it
     * itself.
     */
    private int selectToolIndex;
    /**
     * May be null here; nothing in this class requires a line type to be set.
     */
    private DrawType drawLineType;
    /** null when no graph is chosen */
    private DrawType drawGraphicsType;
    private float penSize;
    /** the pen color value */
    private int penColorRes;
    private boolean scratchPaperIsSelect;
    /**
     * Free text carried along unchanged; toString wraps it in single quotes and prints them around
     * null too, as 'null'.
     */
    private String extra;

    public HandWritingToolMoreConfig(int selectToolIndex, DrawType drawLineType, DrawType drawGraphicsType,
                                     float penSize, int penColorRes, boolean scratchPaperIsSelect, String extra) {
        this.selectToolIndex = selectToolIndex;
        this.drawLineType = drawLineType;
        this.drawGraphicsType = drawGraphicsType;
        this.penSize = penSize;
        this.penColorRes = penColorRes;
        this.scratchPaperIsSelect = scratchPaperIsSelect;
        this.extra = extra;
    }

    public int getSelectToolIndex() {
        return selectToolIndex;
    }

    public void setSelectToolIndex(int selectToolIndex) {
        this.selectToolIndex = selectToolIndex;
    }

    public DrawType getDrawLineType() {
        return drawLineType;
    }

    public void setDrawLineType(DrawType drawLineType) {
        this.drawLineType = drawLineType;
    }

    public DrawType getDrawGraphicsType() {
        return drawGraphicsType;
    }

    public void setDrawGraphicsType(DrawType drawGraphicsType) {
        this.drawGraphicsType = drawGraphicsType;
    }

    public float getPenSize() {
        return penSize;
    }

    public void setPenSize(float penSize) {
        this.penSize = penSize;
    }

    public int getPenColorRes() {
        return penColorRes;
    }

    public void setPenColorRes(int penColorRes) {
        this.penColorRes = penColorRes;
    }

    public boolean getScratchPaperIsSelect() {
        return scratchPaperIsSelect;
    }

    public void setScratchPaperIsSelect(boolean scratchPaperIsSelect) {
        this.scratchPaperIsSelect = scratchPaperIsSelect;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public String toString() {
        // Concatenation prints enum names and null fields as "null", so this never throws
        // whichever fields are unset.
        return "HandWritingToolMoreConfig{selectToolIndex=" + selectToolIndex + ", drawLineType=" + drawLineType
                + ", drawGraphicsType=" + drawGraphicsType + ", penSize=" + penSize + ", penColorRes=" + penColorRes
                + ", scratchPaperIsSelect=" + scratchPaperIsSelect + ", extra='" + extra + "'}";
    }
}
