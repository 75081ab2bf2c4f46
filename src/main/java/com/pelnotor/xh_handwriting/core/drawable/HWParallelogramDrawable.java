/*
 * Builds and edits a parallelogram from four corner points. A drag splits into a vertical move of
 * the whole horizontal edge that holds the corner and a horizontal move of the whole slanted side
 * that holds it. Each part is checked against the minimum size on its own.
 */
package com.pelnotor.xh_handwriting.core.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.pelnotor.xh_handwriting.DrawType;
import com.pelnotor.xh_handwriting.HWGlobalConfig;
import com.pelnotor.xh_handwriting.inner.GeometryEditPathInfo;
import com.pelnotor.xh_handwriting.inner.PathInfo;
import com.pelnotor.xh_handwriting.inner.PointInfo;

/**
 * Parallelogram
 * <p>Corners 0 to 3 go top-left, top-right, bottom-right, bottom-left; the top edge is shifted
 * right by a quarter of the width. A vertical drag moves the whole edge the corner is on, a
 * horizontal drag the whole side, so opposite sides stay parallel and equal.
 */
public class HWParallelogramDrawable extends HWAbsBaseEditDrawable {

    public HWParallelogramDrawable(DrawType drawType, HWDrawableConfig config) {
        super(drawType, config);
    }

    @Override
    protected void recordGeometryPathInfoInner(GeometryEditPathInfo editPathInfo, float left, float top,
                                               float right, float bottom) {
        // Example: left 0 and right 100 give shift 25, so the top edge runs 25..100 and the bottom
        // edge 0..75.
        float shift = (right - left) / 4;
        setGeometryPoints(editPathInfo, left + shift, top, right, top, right - shift, bottom, left, bottom);
    }

    @Override
    protected boolean updateEditDragPointInner(GeometryEditPathInfo editPathInfo, PointInfo pointInfo,
                                               float offsetX, float offsetY, boolean isExtra) {
        if (isPointsInvalidate(editPathInfo, 4)) return false;
        PointInfo p0 = getPoint(editPathInfo, 0);
        PointInfo p1 = getPoint(editPathInfo, 1);
        PointInfo p2 = getPoint(editPathInfo, 2);
        PointInfo p3 = getPoint(editPathInfo, 3);
        int index = pointInfo.index;
        boolean topEdge = index == 0 || index == 1;
        boolean rightSide = index == 1 || index == 2;
        PointInfo edgeA = topEdge ? p0 : p3, edgeB = topEdge ? p1 : p2;
        PointInfo sideA = rightSide ? p1 : p0, sideB = rightSide ? p2 : p3;

        float dy = getValidateDistanceY(edgeA.y, offsetY);
        // Both corners of the side must move by the same amount to keep it parallel, so the
        // smaller of their two validated distances is used, signed as offsetX. A zero offsetX
        // gives zero.
        float dx = Math.min(Math.abs(getValidateDistanceX(sideA.x, offsetX)), Math.abs(getValidateDistanceX(sideB.x, offsetX)))
                * Math.signum(offsetX);
        int min = HWGlobalConfig.sDragPointDiameter;
        float newHeight = topEdge ? (p3.y - (p0.y + dy)) : (p3.y + dy - p0.y);
        float newWidth = rightSide ? (p1.x + dx - p0.x) : (p1.x - (p0.x + dx));
        // Each axis is dropped alone when it would make the shape thinner than sDragPointDiameter,
        // so the other axis can still move. The edit fails only when both are dropped. Width is
        // measured along the top edge.
        if (dy != 0 && newHeight < min) dy = 0;
        if (dx != 0 && newWidth < min) dx = 0;
        if (dx == 0 && dy == 0) return false;
        updatePointInfo(edgeA, 0, dy);
        updatePointInfo(edgeB, 0, dy);
        updatePointInfo(sideA, dx, 0);
        updatePointInfo(sideB, dx, 0);
        updateEditPathInfoRange(editPathInfo);
        return true;
    }

    @Override
    protected void onDrawInner(Canvas canvas, PathInfo pathInfo, Paint paint, float left, float top,
                               float right, float bottom) {
        float[] box = orderBox(left, top, right, bottom);
        float shift = (box[2] - box[0]) / 4;
        drawPath(canvas, paint, getPolygonPath(box[0] + shift, box[1], box[2], box[1], box[2] - shift, box[3], box[0], box[3]));
    }

    @Override
    protected void fillPathInner(Path path, PathInfo pathInfo) {
        // Built from the stored corners rather than the range box, since the box corners are not
        // the shape's corners.
        getLineToPath(path, pathInfo, 0, 0);
    }
}
