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
 * Rhombus
 * <p>Points 0 to 3 are the top, right, bottom and left vertices on the box's middle lines. A drag
 * moves its vertex and the opposite one symmetrically about the centre along their diagonal, so the
 * diagonals keep halving each other at a right angle.
 */
public class HWRhombusDrawable extends HWAbsBaseEditDrawable {

    public HWRhombusDrawable(DrawType drawType, HWDrawableConfig config) {
        super(drawType, config);
    }

    @Override
    protected void recordGeometryPathInfoInner(GeometryEditPathInfo editPathInfo, float left, float top,
                                               float right, float bottom) {
        float cx = (left + right) / 2;
        float cy = (top + bottom) / 2;
        setGeometryPoints(editPathInfo, cx, top, right, cy, cx, bottom, left, cy);
    }

    @Override
    protected boolean updateEditDragPointInner(GeometryEditPathInfo editPathInfo, PointInfo pointInfo,
                                               float offsetX, float offsetY, boolean isExtra) {
        if (isPointsInvalidate(editPathInfo, 4)) return false;
        int index = pointInfo.index;
        int min = HWGlobalConfig.sDragPointDiameter;
        if (index == 0 || index == 2) {
            // Moving the top up (or the bottom down) grows the vertical diagonal on both ends.
            float d = index == 0 ? -offsetY : offsetY;
            float top = getPoint(editPathInfo, 0).y - d;
            float bottom = getPoint(editPathInfo, 2).y + d;
            if (bottom - top < min || top < getTopLimit() || bottom > getBottomLimit()) return false;
            getPoint(editPathInfo, 0).y = top;
            getPoint(editPathInfo, 2).y = bottom;
        } else if (index == 1 || index == 3) {
            float d = index == 1 ? offsetX : -offsetX;
            float right = getPoint(editPathInfo, 1).x + d;
            float left = getPoint(editPathInfo, 3).x - d;
            if (right - left < min || left < getLeftLimit() || right > getRightLimit()) return false;
            getPoint(editPathInfo, 1).x = right;
            getPoint(editPathInfo, 3).x = left;
        } else {
            return false;
        }
        updateEditPathInfoRange(editPathInfo);
        return true;
    }

    @Override
    protected void onDrawInner(Canvas canvas, PathInfo pathInfo, Paint paint, float left, float top,
                               float right, float bottom) {
        float[] box = orderBox(left, top, right, bottom);
        float cx = (box[0] + box[2]) / 2;
        float cy = (box[1] + box[3]) / 2;
        drawPath(canvas, paint, getPolygonPath(cx, box[1], box[2], cy, cx, box[3], box[0], cy));
    }

    @Override
    protected void fillPathInner(Path path, PathInfo pathInfo) {
        getLineToPath(path, pathInfo, 0, 0);
    }
}
