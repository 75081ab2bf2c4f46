/*
 * Builds, edits, draws and erases an ellipse, or a circle when the draw type is anything other
 * than OVAL. The shape lives in its range box left..bottom. setBox is the one place that derives
 * the four edge-midpoint handles from that box, so recording, dragging and scaling all change the
 * box and then let setBox re-place the points. Every draw goes through output, which strokes the
 * outline from buildShape and then strokes the filled part from buildFilled only if that hook
 * added anything, so a subclass can add inner parts by overriding those two hooks.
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
import com.pelnotor.xh_handwriting.math.MathArithmetic;

import java.util.ArrayList;
import java.util.List;

/**
 * Ellipses and circles
 * <p>Points 0 to 3 are the top, right, bottom and left ends of the outline. An oval handle moves
 * its own edge; a circle handle sets the radius from the centre, so the circle stays round. The
 * edit view may switch a circle's type between CIRCLE and CIRCLE_INCLUSIVE_CENTER, which share
 * these points.
 */
public class HWOvalDrawable extends HWAbsBaseEditDrawable {

    public HWOvalDrawable(DrawType drawType, HWDrawableConfig config) {
        super(drawType, config);
    }

    /**
     * Any type other than OVAL counts as a circle. A stored path decides by its own drawType, and
     * without one the drawable's own type is used.
     */
    protected boolean isCircle(PathInfo pathInfo) {
        if (pathInfo != null) {
            return !DrawType.isDefDrawType(pathInfo.drawType, DrawType.OVAL);
        }
        return mDrawType != DrawType.OVAL;
    }

    @Override
    protected void recordGeometryPathInfoInner(GeometryEditPathInfo editPathInfo, float left, float top,
                                               float right, float bottom) {
        if (mDrawType != DrawType.OVAL) {
            // A circle fills the square on the longer side, anchored at the top-left corner.
            float side = Math.max(right - left, bottom - top);
            // The square must stay inside the limits, so it shrinks where the drag is near them.
            float room = Math.min(getRightLimit() - left, getBottomLimit() - top);
            // Example: a drag from (10,10) to (110,60) gives side 100. With a right limit of 80
            // the room is 70, so the circle becomes the square 10..80 by 10..80. Zero or negative
            // room leaves the side unchanged.
            if (room > 0) side = Math.min(side, room);
            right = left + side;
            bottom = top + side;
        }
        // A fresh list of four points replaces any earlier one, and setBox overwrites their 0, 0
        // coordinates at once.
        editPathInfo.pointsList = new ArrayList<>(4);
        for (int i = 0; i < 4; i++) {
            editPathInfo.pointsList.add(obtainGeometryPoint(0, 0, i));
        }
        // report is false, so updateEditPathInfoRange does not run while the shape is first
        // recorded, though the range fields are still written.
        setBox(editPathInfo, left, top, right, bottom, false);
    }

    /**
     * Needs at least four points in slot order. For example, box 0..100 by 0..60 puts the handles
     * at (50,0), (100,30), (50,60) and (0,30).
     */
    private void setBox(GeometryEditPathInfo editPathInfo, float left, float top, float right, float bottom,
                        boolean report) {
        float cx = (left + right) / 2;
        float cy = (top + bottom) / 2;
        List<PointInfo> points = editPathInfo.pointsList;
        points.get(0).update(cx, top);
        points.get(1).update(right, cy);
        points.get(2).update(cx, bottom);
        points.get(3).update(left, cy);
        editPathInfo.left = left;
        editPathInfo.top = top;
        editPathInfo.right = right;
        editPathInfo.bottom = bottom;
        if (report) updateEditPathInfoRange(editPathInfo);
    }

    @Override
    protected boolean updateEditDragPointInner(GeometryEditPathInfo editPathInfo, PointInfo pointInfo,
                                               float offsetX, float offsetY, boolean isExtra) {
        if (isPointsInvalidate(editPathInfo, 4)) return false;
        float l = editPathInfo.left, t = editPathInfo.top, r = editPathInfo.right, b = editPathInfo.bottom;
        int min = HWGlobalConfig.sDragPointDiameter;
        // The radius is the distance from the unchanged centre to where the dragged handle would
        // land, so all four handles resize a circle alike. Example: box 0..100, centre (50,50),
        // handle 1 at (100,50) dragged by (10,0) gives radius 60 and box -10..110.
        if (isCircle(editPathInfo)) {
            float cx = (l + r) / 2, cy = (t + b) / 2;
            float radius = MathArithmetic.distance(cx, cy, pointInfo.x + offsetX, pointInfo.y + offsetY);
            if (radius * 2 < min) return false;
            // A circle that would cross any limit is refused whole rather than clamped, and the
            // box stays as it was.
            if (cx - radius < getLeftLimit() || cx + radius > getRightLimit()
                    || cy - radius < getTopLimit() || cy + radius > getBottomLimit()) {
                return false;
            }
            setBox(editPathInfo, cx - radius, cy - radius, cx + radius, cy + radius, true);
            return true;
        }
        switch (pointInfo.index) {
            case 0:
                t = getTempY(t, offsetY);
                break;
            case 1:
                r = getTempX(r, offsetX);
                break;
            case 2:
                b = getTempY(b, offsetY);
                break;
            case 3:
                l = getTempX(l, offsetX);
                break;
            default:
                return false;
        }
        // Nothing is written before this check, so a refused drag leaves the shape untouched.
        if (r - l < min || b - t < min) return false;
        setBox(editPathInfo, l, t, r, b, true);
        return true;
    }

    /**
     * A circle scales by the larger of the two offsets, so it stays round.
     */
    @Override
    protected boolean scaleEditPathInfoInner(GeometryEditPathInfo editPathInfo) {
        // Example: a candidate range 0..80 by 0..120 becomes 0..120 by 0..120, anchored at
        // tempLeft and tempTop. A square past the right or bottom limit is refused before
        // updateScaleEditPathInfo runs.
        if (isCircle(editPathInfo)) {
            float side = Math.max(editPathInfo.tempRight - editPathInfo.tempLeft,
                    editPathInfo.tempBottom - editPathInfo.tempTop);
            float right = editPathInfo.tempLeft + side;
            float bottom = editPathInfo.tempTop + side;
            if (right > getRightLimit() || bottom > getBottomLimit()) return false;
            editPathInfo.tempRight = right;
            editPathInfo.tempBottom = bottom;
        }
        return updateScaleEditPathInfo(editPathInfo);
    }

    /**
     * Adds the outline and anything drawn inside it.
     */
    protected void buildShape(Path path, PathInfo pathInfo, float left, float top, float right, float bottom,
                              Paint paint) {
        // pathInfo is null when reached from onDrawInner, so overrides must allow that.
        path.addOval(new RectF(left, top, right, bottom), Path.Direction.CW);
    }

    /**
     * Filled parts such as the centre dot; none for a plain oval.
     */
    protected void buildFilled(Path path, PathInfo pathInfo, float left, float top, float right, float bottom,
                               Paint paint) {
    }

    private void output(Canvas canvas, PathInfo pathInfo, Paint paint, float left, float top, float right,
                        float bottom, RectF clipRectF) {
        // canvas is null when called from reDrawDeletePathInner. The filled part uses a separate
        // path so it can be painted with fillCopy of the stroke paint.
        Path path = initGeometryPath();
        buildShape(path, pathInfo, left, top, right, bottom, paint);
        outputPath(canvas, paint, path, clipRectF);
        Path filled = initGeometryPath();
        buildFilled(filled, pathInfo, left, top, right, bottom, paint);
        if (!filled.isEmpty()) outputPath(canvas, fillCopy(paint), filled, clipRectF);
    }

    @Override
    protected void drawPathInfoInner(Canvas canvas, PathInfo pathInfo, Paint paint, float offsetX, float offsetY) {
        output(canvas, pathInfo, paint, pathInfo.left + offsetX, pathInfo.top + offsetY,
                pathInfo.right + offsetX, pathInfo.bottom + offsetY, null);
    }

    @Override
    protected void onDrawInner(Canvas canvas, PathInfo pathInfo, Paint paint, float left, float top,
                               float right, float bottom) {
        float[] box = orderBox(left, top, right, bottom);
        // The live preview squares on the longer side but, unlike recordGeometryPathInfoInner,
        // does not shrink to the limits.
        if (mDrawType != DrawType.OVAL) {
            float side = Math.max(box[2] - box[0], box[3] - box[1]);
            box[2] = box[0] + side;
            box[3] = box[1] + side;
        }
        output(canvas, null, paint, box[0], box[1], box[2], box[3], null);
    }

    @Override
    protected void reDrawDeletePathInner(PathInfo pathInfo, Paint paint, RectF clipRectF) {
        output(null, pathInfo, paint, pathInfo.left, pathInfo.top, pathInfo.right, pathInfo.bottom, clipRectF);
    }

    @Override
    protected void fillPathInner(Path path, PathInfo pathInfo) {
        // Only the outline goes into the fill path; buildFilled parts are left out.
        buildShape(path, pathInfo, pathInfo.left, pathInfo.top, pathInfo.right, pathInfo.bottom, null);
    }

    @Override
    protected boolean doDeleteInner(PathInfo pathInfo, float startX, float startY, float endX, float endY,
                                    float eraseSize) {
        // Example: range 0..200 by 0..100 gives radii 100 and 50 around (100,50).
        float r1 = (pathInfo.right - pathInfo.left) / 2;
        float r2 = (pathInfo.bottom - pathInfo.top) / 2;
        float cx = pathInfo.left + r1;
        float cy = pathInfo.top + r2;
        float tolerance = eraseSize + getPaintSizeThreshold(pathInfo) / 2;
        // Both ends of the eraser segment are tested, end first, and the tolerance grows by half
        // the pen threshold.
        return MathArithmetic.checkOvalDelete(cx, cy, r1, r2, endX, endY, tolerance)
                || MathArithmetic.checkOvalDelete(cx, cy, r1, r2, startX, startY, tolerance);
    }
}
