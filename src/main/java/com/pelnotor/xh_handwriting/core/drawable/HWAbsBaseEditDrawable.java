package com.pelnotor.xh_handwriting.core.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelnotor.xh_handwriting.DrawType;
import com.pelnotor.xh_handwriting.HWGlobalConfig;
import com.pelnotor.xh_handwriting.R;
import com.pelnotor.xh_handwriting.inner.DragPoint;
import com.pelnotor.xh_handwriting.inner.GeometryEditPathInfo;
import com.pelnotor.xh_handwriting.inner.PathInfo;
import com.pelnotor.xh_handwriting.inner.PointInfo;
import com.pelnotor.xh_handwriting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the editable geometry shapes
 * <p>After a shape is dragged out it is recorded into a GeometryEditPathInfo and edited: moved as
 * a whole, scaled with the zoom handle and reshaped with its drag points, always inside the limits
 * given by the view.
 */
public abstract class HWAbsBaseEditDrawable extends HWAbsBaseDrawable {

    public HWAbsBaseEditDrawable(DrawType drawType, HWDrawableConfig config) {
        super(drawType, config);
    }

    /* limits */

    public int getLeftLimit() {
        return mConfig == null ? 0 : mConfig.getLeftLimit();
    }

    public int getTopLimit() {
        return mConfig == null ? 0 : mConfig.getTopLimit();
    }

    public int getRightLimit() {
        return mConfig == null ? Integer.MAX_VALUE : mConfig.getRightLimit();
    }

    public int getBottomLimit() {
        return mConfig == null ? Integer.MAX_VALUE : mConfig.getBottomLimit();
    }

    /* recording */

    /**
     * Records the shape for the box left..bottom (ordered corners); the temp range must hold the
     * same box.
     */
    public void recordGeometryPathInfo(int color, GeometryEditPathInfo editPathInfo, float left,
                                       float top, float right, float bottom) {
        editPathInfo.color = color;
        editPathInfo.drawType = mDrawType.getCode();
        recordGeometryPathInfoInner(editPathInfo, left, top, right, bottom);
        editPathInfo.setTempRange(editPathInfo.left, editPathInfo.top, editPathInfo.right, editPathInfo.bottom);
        updateRangeToConfig(editPathInfo);
    }

    protected abstract void recordGeometryPathInfoInner(GeometryEditPathInfo editPathInfo, float left,
                                                        float top, float right, float bottom);

    protected PointInfo obtainGeometryPoint(float x, float y, int index) {
        PointInfo pointInfo = new PointInfo(x, y);
        pointInfo.index = index;
        return pointInfo;
    }

    /**
     * Sets the shape points from x, y pairs, numbered in order, and the range around them.
     */
    protected void setGeometryPoints(GeometryEditPathInfo editPathInfo, float... xy) {
        List<PointInfo> points = new ArrayList<>(xy.length / 2);
        for (int i = 0; i < xy.length / 2; i++) {
            points.add(obtainGeometryPoint(xy[i * 2], xy[i * 2 + 1], i));
        }
        editPathInfo.pointsList = points;
        editPathInfo.updateRange();
    }

    /* drag points */

    /**
     * Adds a drag point view for each handle to the container, which covers the edit view.
     */
    public List<DragPoint> initAddEditDragPointView(GeometryEditPathInfo editPathInfo, RelativeLayout container) {
        if (editPathInfo == null || container == null) return null;
        return initAddEditDragPointViewInner(editPathInfo, container);
    }

    /**
     * By default every shape point and every extra handle gets a drag point.
     */
    protected List<DragPoint> initAddEditDragPointViewInner(GeometryEditPathInfo editPathInfo, ViewGroup container) {
        List<DragPoint> dragPoints = new ArrayList<>();
        if (editPathInfo.pointsList != null) {
            for (PointInfo pointInfo : editPathInfo.pointsList) {
                dragPoints.add(initAddDragPoint(editPathInfo, pointInfo, container, false));
            }
        }
        if (editPathInfo.extraDragPoints != null) {
            for (PointInfo pointInfo : editPathInfo.extraDragPoints) {
                dragPoints.add(initAddDragPoint(editPathInfo, pointInfo, container, true));
            }
        }
        return dragPoints;
    }

    protected DragPoint initAddDragPoint(GeometryEditPathInfo editPathInfo, PointInfo pointInfo,
                                         ViewGroup container, boolean isExtra) {
        ImageView dragView = new ImageView(container.getContext());
        dragView.setBackgroundResource(R.drawable.hw_drag_point);
        int size = HWGlobalConfig.sDragPointDiameter;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        applyDragPointMargins(editPathInfo, pointInfo, params);
        container.addView(dragView, params);
        return new DragPoint(dragView, pointInfo, isExtra);
    }

    /**
     * The container's origin is the edit view's origin, which lies the drag point radius plus one
     * button diameter above and left of the shape.
     */
    private void applyDragPointMargins(GeometryEditPathInfo editPathInfo, PointInfo pointInfo,
                                       ViewGroup.MarginLayoutParams params) {
        int padding = HWGlobalConfig.sDragPointRadius + HWGlobalConfig.sImgBtnDiameter;
        float originX = Math.round(editPathInfo.left - padding);
        float originY = Math.round(editPathInfo.top - padding);
        params.leftMargin = Math.round(pointInfo.x - originX - HWGlobalConfig.sDragPointRadius);
        params.topMargin = Math.round(pointInfo.y - originY - HWGlobalConfig.sDragPointRadius);
    }

    public void updateDragPoints(GeometryEditPathInfo editPathInfo, List<DragPoint> dragPoints) {
        if (editPathInfo == null || Utils.isListEmpty(dragPoints)) return;
        for (DragPoint dragPoint : dragPoints) {
            ImageView view = dragPoint.getDragView();
            if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) continue;
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            applyDragPointMargins(editPathInfo, dragPoint.getPointInfo(), params);
            view.setLayoutParams(params);
        }
    }

    /**
     * Applies a drag of one handle by the offset; false when the drag is refused.
     */
    public boolean updateEditDragPoint(GeometryEditPathInfo editPathInfo, PointInfo pointInfo,
                                       float offsetX, float offsetY, boolean isExtra) {
        if (editPathInfo == null || pointInfo == null) return false;
        if (offsetX == 0 && offsetY == 0) return false;
        return updateEditDragPointInner(editPathInfo, pointInfo, offsetX, offsetY, isExtra);
    }

    /**
     * Moves the handle freely, refusing moves that leave the limits or shrink the shape below one
     * drag point.
     */
    protected boolean updateEditDragPointInner(GeometryEditPathInfo editPathInfo, PointInfo pointInfo,
                                               float offsetX, float offsetY, boolean isExtra) {
        if (isDragViewCanNotMove(editPathInfo, pointInfo, offsetX, offsetY, HWGlobalConfig.sDragPointDiameter)) {
            return false;
        }
        updatePointInfo(pointInfo, offsetX, offsetY);
        updateEditPathInfoRange(editPathInfo);
        return true;
    }

    /**
     * True when moving the point would put it outside the limits or make the shape narrower or
     * lower than minSize.
     */
    protected boolean isDragViewCanNotMove(GeometryEditPathInfo editPathInfo, PointInfo pointInfo,
                                           float offsetX, float offsetY, int minSize) {
        if (isPointsInvalidate(editPathInfo, 1)) return true;
        float x = pointInfo.x + offsetX;
        float y = pointInfo.y + offsetY;
        if (x < getLeftLimit() || x > getRightLimit() || y < getTopLimit() || y > getBottomLimit()) {
            return true;
        }
        float l = x, t = y, r = x, b = y;
        for (PointInfo p : editPathInfo.pointsList) {
            if (p == pointInfo) continue;
            l = Math.min(l, p.x);
            t = Math.min(t, p.y);
            r = Math.max(r, p.x);
            b = Math.max(b, p.y);
        }
        // Only a shrink below the minimum is refused, so an already small shape can still grow.
        float oldW = editPathInfo.right - editPathInfo.left;
        float oldH = editPathInfo.bottom - editPathInfo.top;
        return (r - l < minSize && r - l < oldW) || (b - t < minSize && b - t < oldH);
    }

    /**
     * 0: move along x only (no vertical offset), 1: along y only (no horizontal offset), 2: both.
     */
    protected int getScaleType(float offsetX, float offsetY) {
        if (offsetY == 0) return 0;
        if (offsetX == 0) return 1;
        return 2;
    }

    protected void updatePointInfo(PointInfo pointInfo, float offsetX, float offsetY) {
        if (pointInfo == null) return;
        pointInfo.x += offsetX;
        pointInfo.y += offsetY;
    }

    protected PointInfo getPoint(PathInfo pathInfo, int index) {
        return pathInfo.pointsList.get(index);
    }

    /**
     * True when the path has fewer than count points.
     */
    protected boolean isPointsInvalidate(PathInfo pathInfo, int count) {
        return pathInfo == null || pathInfo.pointsList == null || pathInfo.pointsList.size() < count;
    }

    /**
     * Recomputes the range from the shape points and reports it.
     */
    protected void updateEditPathInfoRange(GeometryEditPathInfo editPathInfo) {
        editPathInfo.updateRange();
        editPathInfo.setTempRange(editPathInfo.left, editPathInfo.top, editPathInfo.right, editPathInfo.bottom);
        updateRangeToConfig(editPathInfo);
    }

    protected void updateRangeToConfig(GeometryEditPathInfo editPathInfo) {
        if (mConfig != null) {
            mConfig.updateRange(editPathInfo.left, editPathInfo.top, editPathInfo.right, editPathInfo.bottom);
        }
    }

    /* clamping */

    /**
     * The offset that keeps value + offset within the horizontal limits.
     */
    protected float getValidateDistanceX(float value, float offsetX) {
        float target = value + offsetX;
        if (target < getLeftLimit()) return getLeftLimit() - value;
        if (target > getRightLimit()) return getRightLimit() - value;
        return offsetX;
    }

    protected float getValidateDistanceY(float value, float offsetY) {
        float target = value + offsetY;
        if (target < getTopLimit()) return getTopLimit() - value;
        if (target > getBottomLimit()) return getBottomLimit() - value;
        return offsetY;
    }

    protected float getTempX(float value, float offsetX) {
        return value + getValidateDistanceX(value, offsetX);
    }

    protected float getTempY(float value, float offsetY) {
        return value + getValidateDistanceY(value, offsetY);
    }

    /* moving and scaling */

    /**
     * Moves the whole shape by the offset; left..bottom is the range after the move, already kept
     * within the limits by the caller.
     */
    public void updateEditPathInfo(GeometryEditPathInfo editPathInfo, float translateX, float translateY,
                                   float left, float top, float right, float bottom) {
        if (isPointsInvalidate(editPathInfo, 1)) return;
        editPathInfo.offset(translateX, translateY);
        editPathInfo.left = left;
        editPathInfo.top = top;
        editPathInfo.right = right;
        editPathInfo.bottom = bottom;
        editPathInfo.setTempRange(left, top, right, bottom);
        updateRangeToConfig(editPathInfo);
    }

    /**
     * Scales with the zoom handle at the bottom right: the offset moves the right and bottom edges.
     * The candidate range goes to the temp range, then the shape decides whether to apply it.
     */
    public boolean scaleEditPathInfo(GeometryEditPathInfo editPathInfo, float offsetX, float offsetY) {
        if (isPointsInvalidate(editPathInfo, 1)) return false;
        float tempRight = getTempX(editPathInfo.right, offsetX);
        float tempBottom = getTempY(editPathInfo.bottom, offsetY);
        int min = HWGlobalConfig.sDragPointDiameter2;
        float width = editPathInfo.right - editPathInfo.left;
        float height = editPathInfo.bottom - editPathInfo.top;
        // A side already under the minimum may grow but not shrink further.
        if (tempRight - editPathInfo.left < Math.min(min, width)) tempRight = editPathInfo.left + Math.min(min, width);
        if (tempBottom - editPathInfo.top < Math.min(min, height)) tempBottom = editPathInfo.top + Math.min(min, height);
        if (tempRight == editPathInfo.right && tempBottom == editPathInfo.bottom) return false;
        editPathInfo.setTempRange(editPathInfo.left, editPathInfo.top, tempRight, tempBottom);
        return scaleEditPathInfoInner(editPathInfo);
    }

    protected boolean scaleEditPathInfoInner(GeometryEditPathInfo editPathInfo) {
        return updateScaleEditPathInfo(editPathInfo);
    }

    /**
     * Maps every point from the current range onto the temp range, then commits the temp range.
     */
    protected boolean updateScaleEditPathInfo(GeometryEditPathInfo editPathInfo) {
        float width = editPathInfo.right - editPathInfo.left;
        float height = editPathInfo.bottom - editPathInfo.top;
        float sx = width == 0 ? 1 : (editPathInfo.tempRight - editPathInfo.tempLeft) / width;
        float sy = height == 0 ? 1 : (editPathInfo.tempBottom - editPathInfo.tempTop) / height;
        scalePoints(editPathInfo.pointsList, editPathInfo, sx, sy);
        scalePoints(editPathInfo.extraDragPoints, editPathInfo, sx, sy);
        editPathInfo.left = editPathInfo.tempLeft;
        editPathInfo.top = editPathInfo.tempTop;
        editPathInfo.right = editPathInfo.tempRight;
        editPathInfo.bottom = editPathInfo.tempBottom;
        updateRangeToConfig(editPathInfo);
        return true;
    }

    private void scalePoints(List<PointInfo> points, GeometryEditPathInfo info, float sx, float sy) {
        if (points == null) return;
        for (PointInfo p : points) {
            p.x = info.tempLeft + (p.x - info.left) * sx;
            p.y = info.tempTop + (p.y - info.top) * sy;
        }
    }

    /* drawing */

    public void drawEditPathInfo(Canvas canvas, GeometryEditPathInfo editPathInfo, Paint paint) {
        if (canvas == null || editPathInfo == null || paint == null) return;
        drawEditPathInfoInner(canvas, editPathInfo, paint);
    }

    protected void drawEditPathInfoInner(Canvas canvas, GeometryEditPathInfo editPathInfo, Paint paint) {
        drawPathInfoInner(canvas, editPathInfo, paint, 0, 0);
    }

    protected Path initGeometryPath() {
        return new Path();
    }

    /**
     * Closed polygon through the shape points, shifted by the offset.
     */
    protected Path getLineToPath(Path path, PathInfo pathInfo, float offsetX, float offsetY) {
        if (path == null) path = initGeometryPath();
        if (isPointsInvalidate(pathInfo, 1)) return path;
        List<PointInfo> points = pathInfo.pointsList;
        PointInfo first = points.get(0);
        path.moveTo(first.x + offsetX, first.y + offsetY);
        for (int i = 1; i < points.size(); i++) {
            PointInfo p = points.get(i);
            path.lineTo(p.x + offsetX, p.y + offsetY);
        }
        path.close();
        return path;
    }

    /**
     * Closed polygon through the x, y pairs.
     */
    protected Path getPolygonPath(float... xy) {
        Path path = initGeometryPath();
        path.moveTo(xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            path.lineTo(xy[i], xy[i + 1]);
        }
        path.close();
        return path;
    }

    /* the default path operations use the shape outline from fillPathInner */

    @Override
    protected void drawPathInfoInner(Canvas canvas, PathInfo pathInfo, Paint paint, float offsetX, float offsetY) {
        Path path = initGeometryPath();
        fillPathInner(path, pathInfo);
        path.offset(offsetX, offsetY);
        drawPath(canvas, paint, path);
    }

    @Override
    protected void reDrawDeletePathInner(PathInfo pathInfo, Paint paint, android.graphics.RectF clipRectF) {
        Path path = initGeometryPath();
        fillPathInner(path, pathInfo);
        reDrawDeletePath(path, paint, clipRectF);
    }

    @Override
    protected void deletePathInfoInner(PathInfo pathInfo, Paint rubberPaint) {
        Path path = initGeometryPath();
        fillPathInner(path, pathInfo);
        deletePath(path, rubberPaint);
    }

    @Override
    protected boolean doDeleteInner(PathInfo pathInfo, float startX, float startY, float endX,
                                    float endY, float eraseSize) {
        return checkDeleteDefault(pathInfo, startX, startY, endX, endY, eraseSize);
    }

    /**
     * Orders the corners of a dragged box into left, top, right, bottom.
     */
    protected static float[] orderBox(float startX, float startY, float endX, float endY) {
        return new float[]{Math.min(startX, endX), Math.min(startY, endY),
                Math.max(startX, endX), Math.max(startY, endY)};
    }
}
