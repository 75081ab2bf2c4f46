/*
 * Builds one straight segment, either from the first to the last stored point or from the live
 * drag corners. Drawing, redrawing into a delete clip, erasing and filling all go through
 * buildPath or addLine. Subclasses reshape the line by overriding addLine, as the arrow does to
 * add its head.
 */
package com.pelnotor.xh_handwriting.core.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.pelnotor.xh_handwriting.DrawType;
import com.pelnotor.xh_handwriting.inner.PathInfo;
import com.pelnotor.xh_handwriting.inner.PointInfo;

/**
 * Straight and dashed straight lines, from the down point to the up point
 * <p>The dash of DASHLINE comes from the paint the view hands over.
 */
public class HWLineDrawable extends HWAbsBaseDrawable {

    public HWLineDrawable(DrawType drawType, HWDrawableConfig config) {
        super(drawType, config);
    }

    /**
     * Path from the first to the last point, shifted by the offset; empty for a path without
     * points.
     */
    protected Path buildPath(PathInfo pathInfo, float offsetX, float offsetY, float lineWidth) {
        // Only the first and last points count; any points between them are ignored, and a single
        // point gives a zero-length segment.
        Path path = initPath();
        if (pathInfo.pointsList == null || pathInfo.pointsList.isEmpty()) return path;
        PointInfo start = pathInfo.pointsList.get(0);
        PointInfo end = pathInfo.pointsList.get(pathInfo.pointsList.size() - 1);
        addLine(path, start.x + offsetX, start.y + offsetY, end.x + offsetX, end.y + offsetY, lineWidth);
        return path;
    }

    /**
     * lineWidth is unused here but is passed along so overrides can size extras such as arrow
     * heads.
     */
    protected void addLine(Path path, float startX, float startY, float endX, float endY, float lineWidth) {
        path.moveTo(startX, startY);
        path.lineTo(endX, endY);
    }

    @Override
    protected void drawPathInfoInner(Canvas canvas, PathInfo pathInfo, Paint paint, float offsetX, float offsetY) {
        drawPath(canvas, paint, buildPath(pathInfo, offsetX, offsetY, paint.getStrokeWidth()));
    }

    @Override
    protected void onDrawInner(Canvas canvas, PathInfo pathInfo, Paint paint, float left, float top,
                               float right, float bottom) {
        Path path = initPath();
        // The corners are used unsorted, so the line runs from the first corner to the second in
        // the order given.
        addLine(path, left, top, right, bottom, paint.getStrokeWidth());
        drawPath(canvas, paint, path);
    }

    @Override
    protected void reDrawDeletePathInner(PathInfo pathInfo, Paint paint, RectF clipRectF) {
        reDrawDeletePath(buildPath(pathInfo, 0, 0, paint.getStrokeWidth()), paint, clipRectF);
    }

    @Override
    protected void deletePathInfoInner(PathInfo pathInfo, Paint rubberPaint) {
        // The rubber is 2px wider than the path's size threshold, so it covers the line fully. The
        // same threshold sizes any arrow head that addLine adds.
        rubberPaint.setStrokeWidth(getPaintSizeThreshold(pathInfo) + 2);
        deletePath(buildPath(pathInfo, 0, 0, getPaintSizeThreshold(pathInfo)), rubberPaint);
    }

    @Override
    protected void fillPathInner(Path path, PathInfo pathInfo) {
        path.addPath(buildPath(pathInfo, 0, 0, getPaintSizeThreshold(pathInfo)));
    }

    @Override
    protected boolean doDeleteInner(PathInfo pathInfo, float startX, float startY, float endX,
                                    float endY, float eraseSize) {
        // Hit testing uses the shared default check against the eraser segment and size.
        return checkDeleteDefault(pathInfo, startX, startY, endX, endY, eraseSize);
    }
}
