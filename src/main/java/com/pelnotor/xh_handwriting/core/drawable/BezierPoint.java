package com.pelnotor.xh_handwriting.core.drawable;

/**
 * A point on the pen curve with the stroke width at that point.
 */
public class BezierPoint {
    public float x;
    public float y;
    public float width;

    public BezierPoint() {
    }

    public BezierPoint(float x, float y, float width) {
        this.x = x;
        this.y = y;
        this.width = width;
    }

    public BezierPoint set(float x, float y, float width) {
        this.x = x;
        this.y = y;
        this.width = width;
        return this;
    }

    public BezierPoint set(BezierPoint point) {
        return set(point.x, point.y, point.width);
    }
}
