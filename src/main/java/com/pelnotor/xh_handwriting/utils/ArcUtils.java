package com.pelnotor.xh_handwriting.utils;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Arc geometry
 */
public class ArcUtils {

    /** Colour of the dashed frame around a shape being edited */
    public static int sDashLineColor = Color.parseColor("#3684F7");

    /**
     * Centre of the circle through three points, or null when they lie on one line.
     */
    public static PointF circleCenter(float x1, float y1, float x2, float y2, float x3, float y3) {
        float d = 2 * (x1 * (y2 - y3) + x2 * (y3 - y1) + x3 * (y1 - y2));
        if (Math.abs(d) < 1e-3f) return null;
        float s1 = x1 * x1 + y1 * y1;
        float s2 = x2 * x2 + y2 * y2;
        float s3 = x3 * x3 + y3 * y3;
        float cx = (s1 * (y2 - y3) + s2 * (y3 - y1) + s3 * (y1 - y2)) / d;
        float cy = (s1 * (x3 - x2) + s2 * (x1 - x3) + s3 * (x2 - x1)) / d;
        return new PointF(cx, cy);
    }

    /**
     * Angle in degrees of the point seen from the centre, in the screen's clockwise sense, 0..360.
     */
    public static float angle(float cx, float cy, float x, float y) {
        float a = (float) Math.toDegrees(Math.atan2(y - cy, x - cx));
        return a < 0 ? a + 360 : a;
    }

    /**
     * Sweep from the start angle to the end angle that passes the middle angle; negative when the
     * arc runs counter-clockwise.
     */
    public static float sweepThrough(float start, float middle, float end) {
        float cw = normalize(end - start);
        float toMiddle = normalize(middle - start);
        return toMiddle <= cw ? cw : cw - 360;
    }

    public static float normalize(float degree) {
        float d = degree % 360;
        return d < 0 ? d + 360 : d;
    }

    public static RectF circleRect(float cx, float cy, float r) {
        return new RectF(cx - r, cy - r, cx + r, cy + r);
    }
}
