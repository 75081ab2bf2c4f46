package com.pelnotor.xh_handwriting.core.drawable;

/**
 * Quadratic Bezier through the midpoints of successive pen points; each touch point is the control
 * point of the segment around it, so segments join smoothly. Width is interpolated the same way
 * as position.
 */
public class Bezier {
    private final BezierPoint mControl = new BezierPoint();
    private final BezierPoint mDestination = new BezierPoint();
    private final BezierPoint mNextControl = new BezierPoint();
    private final BezierPoint mSource = new BezierPoint();

    public Bezier() {
    }

    /**
     * Starts a curve from the last point toward the new one; the first segment ends halfway.
     */
    public void init(float lastX, float lastY, float lastWidth, float x, float y, float width) {
        mSource.set(lastX, lastY, lastWidth);
        float xMid = mid(lastX, x);
        float yMid = mid(lastY, y);
        float wMid = mid(lastWidth, width);
        mDestination.set(xMid, yMid, wMid);
        mControl.set(mid(lastX, xMid), mid(lastY, yMid), mid(lastWidth, wMid));
        mNextControl.set(x, y, width);
    }

    /**
     * Moves on by one point: the old destination becomes the source and the previous touch point
     * the control.
     */
    public void addNode(float x, float y, float width) {
        mSource.set(mDestination);
        mControl.set(mNextControl);
        mDestination.set(mid(mNextControl.x, x), mid(mNextControl.y, y), mid(mNextControl.width, width));
        mNextControl.set(x, y, width);
    }

    /**
     * Closes the curve at the last touch point.
     */
    public void end() {
        mSource.set(mDestination);
        mControl.set(mid(mNextControl.x, mSource.x), mid(mNextControl.y, mSource.y),
                mid(mNextControl.width, mSource.width));
        mDestination.set(mNextControl);
    }

    /**
     * Point at t (0..1) of the current segment.
     */
    public BezierPoint getPoint(float t) {
        return new BezierPoint(value(mSource.x, mControl.x, mDestination.x, t),
                value(mSource.y, mControl.y, mDestination.y, t),
                value(mSource.width, mControl.width, mDestination.width, t));
    }

    private static float value(float p0, float p1, float p2, float t) {
        float a = p0 - 2 * p1 + p2;
        float b = 2 * (p1 - p0);
        return a * t * t + b * t + p0;
    }

    private static float mid(float a, float b) {
        return (a + b) / 2;
    }
}
