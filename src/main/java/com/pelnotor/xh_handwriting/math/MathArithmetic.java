package com.pelnotor.xh_handwriting.math;

/**
 * Geometry used to tell whether the rubber touches a path
 */
public class MathArithmetic {

    /**
     * True when the segment (x1,y1)-(x2,y2) comes within eraseSize of the eraser segment
     * (sx,sy)-(ex,ey).
     */
    public static boolean checkDelete(float x1, float y1, float x2, float y2,
                                      float sx, float sy, float ex, float ey, float eraseSize) {
        return segmentDistance(x1, y1, x2, y2, sx, sy, ex, ey) <= eraseSize;
    }

    /**
     * True when the point (px,py) lies within eraseSize of the outline of the ellipse centred at
     * (cx,cy) with half-axes r1 (x) and r2 (y).
     */
    public static boolean checkOvalDelete(float cx, float cy, float r1, float r2,
                                          float px, float py, float eraseSize) {
        if (r1 <= 0 || r2 <= 0) {
            return distance(cx, cy, px, py) <= eraseSize;
        }
        // The point is projected onto the outline along the ray from the centre, which is exact
        // for a circle and close enough for the flat ellipses drawn here.
        float dx = px - cx;
        float dy = py - cy;
        if (dx == 0 && dy == 0) {
            return Math.min(r1, r2) <= eraseSize;
        }
        double t = 1.0 / Math.sqrt((dx * dx) / (r1 * r1) + (dy * dy) / (r2 * r2));
        double ox = cx + dx * t;
        double oy = cy + dy * t;
        return Math.hypot(px - ox, py - oy) <= eraseSize;
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x1 - x2, y1 - y2);
    }

    /**
     * Distance from a point to a segment.
     */
    public static float pointToSegment(float px, float py, float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        float len2 = dx * dx + dy * dy;
        if (len2 == 0) return distance(px, py, x1, y1);
        float t = ((px - x1) * dx + (py - y1) * dy) / len2;
        t = Math.max(0, Math.min(1, t));
        return distance(px, py, x1 + t * dx, y1 + t * dy);
    }

    /**
     * Shortest distance between two segments; 0 when they cross.
     */
    public static float segmentDistance(float ax, float ay, float bx, float by,
                                        float cx, float cy, float dx, float dy) {
        if (segmentsIntersect(ax, ay, bx, by, cx, cy, dx, dy)) return 0;
        float d1 = pointToSegment(ax, ay, cx, cy, dx, dy);
        float d2 = pointToSegment(bx, by, cx, cy, dx, dy);
        float d3 = pointToSegment(cx, cy, ax, ay, bx, by);
        float d4 = pointToSegment(dx, dy, ax, ay, bx, by);
        return Math.min(Math.min(d1, d2), Math.min(d3, d4));
    }

    private static boolean segmentsIntersect(float ax, float ay, float bx, float by,
                                             float cx, float cy, float dx, float dy) {
        float d1 = cross(cx, cy, dx, dy, ax, ay);
        float d2 = cross(cx, cy, dx, dy, bx, by);
        float d3 = cross(ax, ay, bx, by, cx, cy);
        float d4 = cross(ax, ay, bx, by, dx, dy);
        return ((d1 > 0 && d2 < 0) || (d1 < 0 && d2 > 0))
                && ((d3 > 0 && d4 < 0) || (d3 < 0 && d4 > 0));
    }

    private static float cross(float ox, float oy, float ax, float ay, float bx, float by) {
        return (ax - ox) * (by - oy) - (ay - oy) * (bx - ox);
    }
}
