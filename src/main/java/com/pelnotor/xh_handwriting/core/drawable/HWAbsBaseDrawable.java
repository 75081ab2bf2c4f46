package com.pelnotor.xh_handwriting.core.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;

import com.pelnotor.xh_handwriting.DrawType;
import com.pelnotor.xh_handwriting.HandWritingCanvas;
import com.pelnotor.xh_handwriting.inner.PathInfo;
import com.pelnotor.xh_handwriting.inner.PointInfo;
import com.pelnotor.xh_handwriting.math.MathArithmetic;

import java.util.List;

/**
 * Base of the drawables, one per path type
 * <p>A drawable draws stored paths, previews a shape while it is dragged out, erases and redraws
 * paths on the stroke canvas, and tells whether an eraser stroke touches a path.
 */
public abstract class HWAbsBaseDrawable {

    protected final String TAG = getClass().getSimpleName();

    protected final DrawType mDrawType;
    protected final HWDrawableConfig mConfig;

    public HWAbsBaseDrawable(DrawType drawType, HWDrawableConfig config) {
        mDrawType = drawType;
        mConfig = config;
    }

    public DrawType getDrawType() {
        return mDrawType;
    }

    protected boolean isDrawType(DrawType drawType) {
        return mDrawType == drawType;
    }

    /* live freehand drawing; only curve drawables act on these */

    public void drawCurveOrDashDown(Canvas canvas, Paint paint, float prePrepointx, float prePrepointy,
                                    float prepointx, float prepointy, float pointx, float pointy,
                                    float nowWidth, float maxWidth) {
    }

    public void drawCurveOrDashMove(Canvas canvas, Paint paint, float prePrepointx, float prePrepointy,
                                    float prepointx, float prepointy, float pointx, float pointy,
                                    float nowWidth, float maxWidth) {
    }

    public void drawCurveOrDashUp(Canvas canvas, Paint paint, float prePrepointx, float prePrepointy,
                                  float prepointx, float prepointy, float pointx, float pointy,
                                  float nowWidth, float maxWidth) {
    }

    /* entry points used by the view */

    /**
     * Draws a stored path shifted by the offset.
     */
    public void drawPathInfo(Canvas canvas, PathInfo pathInfo, Paint paint, float offsetX, float offsetY) {
        if (canvas == null || pathInfo == null || paint == null) return;
        drawPathInfoInner(canvas, pathInfo, paint, offsetX, offsetY);
    }

    /**
     * Preview while the shape is dragged from (startX, startY) to (endX, endY); the corners are
     * not ordered.
     */
    public void onDraw(Canvas canvas, PathInfo pathInfo, Paint paint, float startX, float startY,
                       float endX, float endY) {
        if (canvas == null || paint == null) return;
        onDrawInner(canvas, pathInfo, paint, startX, startY, endX, endY);
    }

    /**
     * Draws the part of the path inside the rectangle onto the stroke canvas, after that area was
     * cleared.
     */
    public void reDrawDeletePathInfo(PathInfo pathInfo, Paint paint, RectF clipRectF) {
        if (pathInfo == null || paint == null || clipRectF == null) return;
        reDrawDeletePathInner(pathInfo, paint, clipRectF);
    }

    /**
     * Paints the path with the rubber paint, which clears its pixels on the stroke canvas.
     */
    public void deletePathInfo(PathInfo pathInfo, Paint rubberPaint) {
        if (pathInfo == null || rubberPaint == null) return;
        deletePathInfoInner(pathInfo, rubberPaint);
    }

    /**
     * Adds the outline of the path to the given Path.
     */
    public void fillPath(Path path, PathInfo pathInfo) {
        if (path == null || pathInfo == null) return;
        fillPathInner(path, pathInfo);
    }

    /**
     * True when the eraser segment (startX, startY)-(endX, endY) of the given size touches the
     * path.
     */
    public boolean doDelete(PathInfo pathInfo, float startX, float startY, float endX, float endY,
                            float eraseSize) {
        if (pathInfo == null) return false;
        return doDeleteInner(pathInfo, startX, startY, endX, endY, eraseSize);
    }

    protected abstract void drawPathInfoInner(Canvas canvas, PathInfo pathInfo, Paint paint,
                                              float offsetX, float offsetY);

    protected abstract void onDrawInner(Canvas canvas, PathInfo pathInfo, Paint paint,
                                        float left, float top, float right, float bottom);

    protected abstract void reDrawDeletePathInner(PathInfo pathInfo, Paint paint, RectF clipRectF);

    protected abstract void deletePathInfoInner(PathInfo pathInfo, Paint rubberPaint);

    protected abstract void fillPathInner(Path path, PathInfo pathInfo);

    protected abstract boolean doDeleteInner(PathInfo pathInfo, float startX, float startY,
                                             float endX, float endY, float eraseSize);

    /* helpers */

    protected Path initPath() {
        return new Path();
    }

    protected void drawPath(Canvas canvas, Paint paint, Path path) {
        if (canvas == null || paint == null || path == null) return;
        canvas.drawPath(path, paint);
    }

    /**
     * Draws the path on the stroke canvas, limited to the rectangle.
     */
    protected void reDrawDeletePath(Path path, Paint paint, RectF clipRectF) {
        HandWritingCanvas canvas = mConfig == null ? null : mConfig.getHandWritingCanvas();
        if (canvas == null || !canvas.hasBitmap() || path == null || paint == null) return;
        int count = canvas.save();
        if (clipRectF != null) canvas.clipRect(clipRectF);
        canvas.drawPath(path, paint);
        canvas.restoreToCount(count);
    }

    /**
     * Draws on the canvas, or, with a clip rectangle, redraws on the stroke canvas inside it.
     */
    protected void outputPath(Canvas canvas, Paint paint, Path path, RectF clipRectF) {
        if (clipRectF == null) {
            drawPath(canvas, paint, path);
        } else {
            reDrawDeletePath(path, paint, clipRectF);
        }
    }

    /**
     * Copy of the paint with a dash effect, for hidden edges.
     */
    protected Paint dashCopy(Paint paint) {
        Paint dash = new Paint(paint);
        dash.setPathEffect(com.pelnotor.xh_handwriting.utils.PaintUtils.initDashPathEffect());
        return dash;
    }

    /**
     * Copy of the paint that fills, for dots.
     */
    protected Paint fillCopy(Paint paint) {
        Paint fill = new Paint(paint);
        fill.setStyle(Paint.Style.FILL);
        fill.setPathEffect(null);
        return fill;
    }

    /**
     * Draws the path on the stroke canvas with the rubber paint.
     */
    protected void deletePath(Path path, Paint rubberPaint) {
        HandWritingCanvas canvas = mConfig == null ? null : mConfig.getHandWritingCanvas();
        if (canvas == null || !canvas.hasBitmap() || path == null || rubberPaint == null) return;
        canvas.drawPath(path, rubberPaint);
    }

    protected float getPaintSizeThreshold(PathInfo pathInfo) {
        if (pathInfo != null && pathInfo.paintSize > 0) return pathInfo.paintSize;
        return mConfig == null ? 2.5f : mConfig.getDefaultPaintSize();
    }

    /**
     * Default hit test: the eraser segment is compared with the path outline (or the point
     * polyline when the outline is empty), allowing the eraser size plus half the pen width.
     */
    protected boolean checkDeleteDefault(PathInfo pathInfo, float startX, float startY, float endX,
                                         float endY, float eraseSize) {
        if (pathInfo == null || pathInfo.pointsList == null || pathInfo.pointsList.isEmpty()) return false;
        float tolerance = eraseSize + getPaintSizeThreshold(pathInfo) / 2;
        RectF bounds = new RectF(pathInfo.left - tolerance, pathInfo.top - tolerance,
                pathInfo.right + tolerance, pathInfo.bottom + tolerance);
        RectF eraser = new RectF(Math.min(startX, endX), Math.min(startY, endY),
                Math.max(startX, endX), Math.max(startY, endY));
        if (!RectF.intersects(bounds, eraser)) return false;

        if (!isFreehandOrStraight()) {
            Path path = initPath();
            fillPath(path, pathInfo);
            // The outline decides when it can be measured; the points of a shape are not its line.
            if (!path.isEmpty() && new PathMeasure(path, false).getLength() > 0) {
                return checkPathDelete(path, startX, startY, endX, endY, tolerance);
            }
        }
        return checkPolylineDelete(pathInfo.pointsList, startX, startY, endX, endY, tolerance);
    }

    private boolean isFreehandOrStraight() {
        return mDrawType == DrawType.CURVE || mDrawType == DrawType.DASH || DrawType.isStraightType(mDrawType);
    }

    protected boolean checkPolylineDelete(List<PointInfo> points, float startX, float startY,
                                          float endX, float endY, float tolerance) {
        if (points.size() == 1) {
            PointInfo p = points.get(0);
            return MathArithmetic.pointToSegment(p.x, p.y, startX, startY, endX, endY) <= tolerance;
        }
        for (int i = 1; i < points.size(); i++) {
            PointInfo a = points.get(i - 1);
            PointInfo b = points.get(i);
            if (MathArithmetic.checkDelete(a.x, a.y, b.x, b.y, startX, startY, endX, endY, tolerance)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Samples the outline every few pixels; an outline that cannot be measured never matches.
     */
    protected boolean checkPathDelete(Path path, float startX, float startY, float endX, float endY,
                                      float tolerance) {
        if (path == null || path.isEmpty()) return false;
        PathMeasure measure = new PathMeasure(path, false);
        float step = Math.max(1f, tolerance / 2);
        float[] pos = new float[2];
        float[] lastPos = null;
        do {
            float length = measure.getLength();
            for (float d = 0; d <= length; d += step) {
                if (!measure.getPosTan(d, pos, null)) break;
                if (lastPos != null && MathArithmetic.checkDelete(lastPos[0], lastPos[1], pos[0], pos[1],
                        startX, startY, endX, endY, tolerance)) {
                    return true;
                }
                if (lastPos == null) lastPos = new float[2];
                lastPos[0] = pos[0];
                lastPos[1] = pos[1];
            }
            lastPos = null;
        } while (measure.nextContour());
        return false;
    }
}
