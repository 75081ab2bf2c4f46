package com.pelnotor.xh_handwriting.inner;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * One stroke or one geometry shape
 * <p>Coordinates are local pixels of the view's content; left..bottom is the range of the points.
 */
public class PathInfo {
    /** {@link com.pelnotor.xh_handwriting.DrawType#getCode()} */
    public int drawType;
    public int color;
    /** Pen width (the widest the stroke gets) */
    public float paintSize;
    /** 0 solid, 1 dashed */
    public int strokeType;

    public float left;
    public float top;
    public float right;
    public float bottom;

    public List<PointInfo> pointsList;

    public PathInfo() {
    }

    /**
     * Recomputes left..bottom from the points; an empty path keeps its range.
     */
    public void updateRange() {
        if (pointsList == null || pointsList.isEmpty()) return;
        float l = Float.MAX_VALUE, t = Float.MAX_VALUE, r = -Float.MAX_VALUE, b = -Float.MAX_VALUE;
        for (PointInfo p : pointsList) {
            l = Math.min(l, p.x);
            t = Math.min(t, p.y);
            r = Math.max(r, p.x);
            b = Math.max(b, p.y);
        }
        left = l;
        top = t;
        right = r;
        bottom = b;
    }

    /**
     * Range widened by half the pen width plus the given margin on each side.
     */
    public RectF getBounds(float margin) {
        float extra = paintSize / 2 + margin;
        return new RectF(left - extra, top - extra, right + extra, bottom + extra);
    }

    public void offset(float dx, float dy) {
        if (pointsList != null) {
            for (PointInfo p : pointsList) {
                p.x += dx;
                p.y += dy;
            }
        }
        left += dx;
        right += dx;
        top += dy;
        bottom += dy;
    }

    /**
     * Deep copy of the same class, so a geometry shape stays a geometry shape.
     */
    public PathInfo copy() {
        PathInfo pathInfo = new PathInfo();
        copyTo(pathInfo);
        return pathInfo;
    }

    protected void copyTo(PathInfo target) {
        target.drawType = drawType;
        target.color = color;
        target.paintSize = paintSize;
        target.strokeType = strokeType;
        target.left = left;
        target.top = top;
        target.right = right;
        target.bottom = bottom;
        target.pointsList = copyPoints(pointsList);
    }

    protected static List<PointInfo> copyPoints(List<PointInfo> points) {
        if (points == null) return null;
        List<PointInfo> list = new ArrayList<>(points.size());
        for (PointInfo p : points) {
            list.add(p.copy());
        }
        return list;
    }
}
