package com.pelnotor.xh_handwriting.inner;

import java.util.List;

/**
 * Path of a geometry shape
 * <p>pointsList holds the shape's points; extraDragPoints holds handles that are not shape points
 * (edge midpoints, apex handles). The temp range is the candidate range of a move or scale that
 * the drawable checks before committing it to left..bottom.
 */
public class GeometryEditPathInfo extends PathInfo {

    public List<PointInfo> extraDragPoints;

    public float tempLeft;
    public float tempTop;
    public float tempRight;
    public float tempBottom;

    public void setTempRange(float left, float top, float right, float bottom) {
        tempLeft = left;
        tempTop = top;
        tempRight = right;
        tempBottom = bottom;
    }

    @Override
    public void offset(float dx, float dy) {
        super.offset(dx, dy);
        if (extraDragPoints != null) {
            for (PointInfo p : extraDragPoints) {
                p.x += dx;
                p.y += dy;
            }
        }
        tempLeft += dx;
        tempRight += dx;
        tempTop += dy;
        tempBottom += dy;
    }

    @Override
    public PathInfo copy() {
        GeometryEditPathInfo pathInfo = new GeometryEditPathInfo();
        copyTo(pathInfo);
        return pathInfo;
    }

    @Override
    protected void copyTo(PathInfo target) {
        super.copyTo(target);
        if (target instanceof GeometryEditPathInfo) {
            GeometryEditPathInfo info = (GeometryEditPathInfo) target;
            info.extraDragPoints = copyPoints(extraDragPoints);
            info.tempLeft = tempLeft;
            info.tempTop = tempTop;
            info.tempRight = tempRight;
            info.tempBottom = tempBottom;
        }
    }
}
