/*
 * Value object for a pen's stroke width and color, which HandwritingToolConfigUtil turns into JSON
 * through GsonUtil and stores per cache scene.
 */
package com.xh.handwritingtool.bean;

public class HandWritingToolConfig {
    /**
     * 画笔宽度
     */
    private float penSize;
    /**
     * 画笔颜色
     */
    private int penColor;

    /**
     * The only constructor takes both values; the class has no no-argument constructor.
     */
    public HandWritingToolConfig(float penSize, int penColor) {
        this.penSize = penSize;
        this.penColor = penColor;
    }

    public float getPenSize() {
        return penSize;
    }

    public void setPenSize(float penSize) {
        this.penSize = penSize;
    }

    public int getPenColor() {
        return penColor;
    }

    public void setPenColor(int penColor) {
        this.penColor = penColor;
    }

    @Override
    public String toString() {
        return "HandWritingToolConfig{" +
                "penSize=" + penSize +
                ", penColor=" + penColor +
                '}';
    }
}
