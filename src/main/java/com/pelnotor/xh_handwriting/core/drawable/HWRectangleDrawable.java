/*
 * Builds, edits, draws and erases an upright rectangle kept in its range box. A drag changes the
 * box's two edges at the dragged corner, and setBox re-places all four corners and commits the
 * range. Drawing goes through output, which strokes the solid path from buildShape. It strokes the
 * hidden path with dashCopy of the paint only when a subclass has written to it.
 */
package com.pelnotor.xh_handwriting.core.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.pelnotor.xh_handwriting.DrawType;
import com.pelnotor.xh_handwriting.HWGlobalConfig;
import com.pelnotor.xh_handwriting.inner.GeometryEditPathInfo;
import com.pelnotor.xh_handwriting.inner.PathInfo;
import com.pelnotor.xh_handwriting.inner.PointInfo;

/**
 * Rectangle
 * <p>Corners 0 to 3 go top-left, top-right, bottom-right, bottom-left. Dragging a corner moves
 * the two edges that meet there, so the shape stays an upright rectangle. Shapes drawn inside a
 * box (cube, cylinder) reuse this editing.
 */
public class HWRectangleDrawable extends HWAbsBaseEditDrawable {

    public HWRectangleDrawable(DrawType drawType, HWDrawableConfig config) {
        super(drawType, config);
    }

    @Override
    protected void recordGeometryPathInfoInner(GeometryEditPathInfo editPathInfo, float left, float top,
                                               float right, float bottom) {
        setGeometryPoints(editPathInfo, left, top, right, top, right, bottom, left, bottom);
    }

    @Override
    protected boolean updateEditDragPointInner(GeometryEditPathInfo editPathInfo, PointInfo pointInfo,
                                               float offsetX, float offsetY, boolean isExtra) {
        if (isPointsInvalidate(editPathInfo, 4)) return false;
        float l = editPathInfo.left, t = editPathInfo.top, r = editPathInfo.right, b = editPathInfo.bottom;
        // Corner 0 owns left and top, 1 owns right and top, 2 owns right and bottom, and 3 owns
        // left and bottom. Any other index fails.
        switch (pointInfo.index) {
            case 0:
                l = getTempX(l, offsetX);
                t = getTempY(t, offsetY);
                break;
            case 1:
                r = getTempX(r, offsetX);
                t = getTempY(t, offsetY);
                break;
            case 2:
                r = getTempX(r, offsetX);
                b = getTempY(b, offsetY);
                break;
            case 3:
                l = getTempX(l, offsetX);
                b = getTempY(b, offsetY);
                break;
            default:
                return false;
        }
        int min = HWGlobalConfig.sDragPointDiameter;
        // Example: if the minimum were 40, moving the right edge to 30 while left is 0 is refused.
        // The corners stay where they were, since setBox is only reached after this check.
        if (r - l < min || b - t < min) return false;
        setBox(editPathInfo, l, t, r, b);
        return true;
    }

    /**
     * Puts the corners on the box and commits it as the range.
     */
    protected void setBox(GeometryEditPathInfo editPathInfo, float left, float top, float right, float bottom) {
        // Assumes at least four points, which the isPointsInvalidate check guards on the drag
        // path.
        getPoint(editPathInfo, 0).update(left, top);
        getPoint(editPathInfo, 1).update(right, top);
        getPoint(editPathInfo, 2).update(right, bottom);
        getPoint(editPathInfo, 3).update(left, bottom);
        updateEditPathInfoRange(editPathInfo);
    }

    /**
     * Outline of the shape inside the box; the rectangle itself here.
     */
    protected void buildShape(Path solid, Path hidden, float left, float top, float right, float bottom) {
        // Subclasses write lines meant to be drawn dashed into hidden. For a plain rectangle
        // hidden stays empty, so nothing dashed is drawn.
        solid.addRect(left, top, right, bottom, Path.Direction.CW);
    }

    private void output(Canvas canvas, Paint paint, float left, float top, float right, float bottom,
                        RectF clipRectF) {
        // canvas is null when called from reDrawDeletePathInner.
        Path solid = initGeometryPath();
        Path hidden = initGeometryPath();
        buildShape(solid, hidden, left, top, right, bottom);
        outputPath(canvas, paint, solid, clipRectF);
        if (!hidden.isEmpty()) outputPath(canvas, dashCopy(paint), hidden, clipRectF);
    }

    @Override
    protected void drawPathInfoInner(Canvas canvas, PathInfo pathInfo, Paint paint, float offsetX, float offsetY) {
        // The stored range is shifted by the offsets only for this draw; pathInfo itself is not
        // changed.
        output(canvas, paint, pathInfo.left + offsetX, pathInfo.top + offsetY,
                pathInfo.right + offsetX, pathInfo.bottom + offsetY, null);
    }

    @Override
    protected void onDrawInner(Canvas canvas, PathInfo pathInfo, Paint paint, float left, float top,
                               float right, float bottom) {
        float[] box = orderBox(left, top, right, bottom);
        // Unlike the oval, there is no squaring here, so the preview follows the dragged box as
        // ordered by orderBox.
        output(canvas, paint, box[0], box[1], box[2], box[3], null);
    }

    @Override
    protected void reDrawDeletePathInner(PathInfo pathInfo, Paint paint, RectF clipRectF) {
        output(null, paint, pathInfo.left, pathInfo.top, pathInfo.right, pathInfo.bottom, clipRectF);
    }

    @Override
    protected void fillPathInner(Path path, PathInfo pathInfo) {
        Path hidden = initGeometryPath();
        buildShape(path, hidden, pathInfo.left, pathInfo.top, pathInfo.right, pathInfo.bottom);
        // The dashed lines are appended to the fill path too, so the filled region follows
        // everything buildShape produced.
        path.addPath(hidden);
    }
}
