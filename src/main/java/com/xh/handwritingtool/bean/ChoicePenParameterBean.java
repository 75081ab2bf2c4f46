/*
 * Carries the settings of one pen choice: its color, the DrawType it draws with, and two int
 * drawable identifiers for the pen icons shown above and below once it is pressed. Three
 * constructors cover a bare color-and-type pen, a field-by-field copy of another instance and a
 * fully specified pen, and every field stays mutable through its setter.
 */
package com.xh.handwritingtool.bean;

import com.pelnotor.xh_handwriting.DrawType;

/**
 * 画笔参数
 */
public class ChoicePenParameterBean {

    /**
     * 画笔颜色
     */
    private int penColor;
    /**
     * 画笔画出图形的类型
     */
    private DrawType penDrawType;
    /**
     * 画笔 按下后顶部的画笔图标
     */
    private int headTopPenDrawable;
    /**
     * 画笔 按下后底部的画笔图标
     */
    private int headBottomPenDrawable;

    /**
     * Only color and draw type are set here, so both drawable fields keep their default of 0.
     */
    public ChoicePenParameterBean(int penColor, DrawType penDrawType) {
        this.penColor = penColor;
        this.penDrawType = penDrawType;
    }

    /**
     * Copies each of the four fields through the source's getters, so later setter calls on either
     * object leave the other unchanged; the DrawType reference itself is shared, and a null source
     * throws NullPointerException.
     */
    public ChoicePenParameterBean(ChoicePenParameterBean choicePenParameterBean) {
        this.penColor = choicePenParameterBean.getPenColor();
        this.penDrawType = choicePenParameterBean.getPenDrawType();
        this.headTopPenDrawable = choicePenParameterBean.getHeadTopPenDrawable();
        this.headBottomPenDrawable = choicePenParameterBean.getHeadBottomPenDrawable();
    }

    public ChoicePenParameterBean(int penColor, DrawType penDrawType, int headTopPenDrawable, int headBottomPenDrawable) {
        this.penColor = penColor;
        this.penDrawType = penDrawType;
        this.headTopPenDrawable = headTopPenDrawable;
        this.headBottomPenDrawable = headBottomPenDrawable;
    }

    public int getPenColor() {
        return penColor;
    }

    public void setPenColor(int penColor) {
        this.penColor = penColor;
    }

    public DrawType getPenDrawType() {
        return penDrawType;
    }

    public void setPenDrawType(DrawType penDrawType) {
        this.penDrawType = penDrawType;
    }

    public int getHeadTopPenDrawable() {
        return headTopPenDrawable;
    }

    public void setHeadTopPenDrawable(int headTopPenDrawable) {
        this.headTopPenDrawable = headTopPenDrawable;
    }

    public int getHeadBottomPenDrawable() {
        return headBottomPenDrawable;
    }

    public void setHeadBottomPenDrawable(int headBottomPenDrawable) {
        this.headBottomPenDrawable = headBottomPenDrawable;
    }

    @Override
    public String toString() {
        return "ChoicePenParameterBean{" +
                "penColor=" + penColor +
                ", penDrawType=" + penDrawType +
                ", headTopPenDrawable=" + headTopPenDrawable +
                ", headBottomPenDrawable=" + headBottomPenDrawable +
                '}';
    }
}
