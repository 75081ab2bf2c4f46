/*
 * Builds, draws and edits arcs as Android Path arcs. A compass arc (ARC) takes its radius from the
 * centre to the start point and its start angle from the start point, and chooses a sweep that
 * passes the handle's angle. A three-point arc (ARC2) uses the circle through its start, passing
 * and end points, or a polyline when ArcUtils.circleCenter gives no centre. Recording, dragging
 * and continuing an arc all end in updateRangeOnly, which widens the point range to the bounds of
 * the built arc, so the temp range and the config cover the drawn curve and not only the points.
 */
package com.pelnotor.xh_handwriting.core.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.pelnotor.xh_handwriting.DrawType;
import com.pelnotor.xh_handwriting.HWGlobalConfig;
import com.pelnotor.xh_handwriting.inner.ArcPathInfo;
import com.pelnotor.xh_handwriting.inner.GeometryEditPathInfo;
import com.pelnotor.xh_handwriting.inner.PathInfo;
import com.pelnotor.xh_handwriting.inner.PointInfo;
import com.pelnotor.xh_handwriting.math.MathArithmetic;
import com.pelnotor.xh_handwriting.utils.ArcUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Arcs
 * <p>ARC is a compass arc: point 0 the centre, 1 the start, 2 the end and 3 a handle on the arc
 * that tells which way round it runs and, while the arc is not locked, sets the radius. A locked
 * arc keeps its radius and its ends only turn around the centre.
 * <p>ARC2 is the arc through three points: 0 the start, 1 the end, 2 a point it passes; three
 * points on one line give a straight line.
 */
public class HWArcDrawable extends HWAbsBaseEditDrawable {

    public HWArcDrawable(DrawType drawType, HWDrawableConfig config) {
        super(drawType, config);
    }

    /**
     * With null it uses the drawable's own type, as while a new shape is still being dragged out
     * and no path info exists; otherwise it uses the type recorded on the path.
     */
    private boolean isCompass(PathInfo pathInfo) {
        int type = pathInfo == null ? mDrawType.getCode() : pathInfo.drawType;
        return DrawType.isDefDrawType(type, DrawType.ARC);
    }

    @Override
    protected void recordGeometryPathInfoInner(GeometryEditPathInfo editPathInfo, float left, float top,
                                               float right, float bottom) {
        List<PointInfo> points = new ArrayList<>(4);
        if (isCompass(null)) {
            // A quarter circle from the right of the centre up to above it.
            float r = Math.max(HWGlobalConfig.sDragPointDiameter, Math.min(right - left, bottom - top));
            points.add(obtainGeometryPoint(left, bottom, 0));
            points.add(obtainGeometryPoint(left + r, bottom, 1));
            points.add(obtainGeometryPoint(left, bottom - r, 2));
            double mid = Math.toRadians(-45);
            points.add(obtainGeometryPoint((float) (left + r * Math.cos(mid)), (float) (bottom + r * Math.sin(mid)), 3));
        } else {
            // The start is at bottom left, the end at bottom right, and the arc passes through the
            // middle of the top edge.
            points.add(obtainGeometryPoint(left, bottom, 0));
            points.add(obtainGeometryPoint(right, bottom, 1));
            points.add(obtainGeometryPoint((left + right) / 2, top, 2));
        }
        editPathInfo.pointsList = points;
        // A plain updateRange would leave out the arc's bulge. recordGeometryPathInfo then copies
        // this widened range into the temp range.
        updateRangeOnly(editPathInfo);
    }

    /**
     * The range covers the points and the whole arc, which may bulge past them.
     */
    private void updateRangeOnly(GeometryEditPathInfo editPathInfo) {
        editPathInfo.updateRange();
        Path path = initGeometryPath();
        buildArc(path, editPathInfo, 0, 0);
        // An empty path, as when there are too few points, or bounds of zero size leave the range
        // from the points alone.
        if (!path.isEmpty()) {
            RectF bounds = new RectF();
            path.computeBounds(bounds, true);
            if (bounds.width() > 0 || bounds.height() > 0) {
                editPathInfo.left = Math.min(editPathInfo.left, bounds.left);
                editPathInfo.top = Math.min(editPathInfo.top, bounds.top);
                editPathInfo.right = Math.max(editPathInfo.right, bounds.right);
                editPathInfo.bottom = Math.max(editPathInfo.bottom, bounds.bottom);
            }
        }
    }

    /**
     * This override is needed because the base version recomputes from the points only, which
     * would drop the bulge after every drag.
     */
    @Override
    protected void updateEditPathInfoRange(GeometryEditPathInfo editPathInfo) {
        updateRangeOnly(editPathInfo);
        editPathInfo.setTempRange(editPathInfo.left, editPathInfo.top, editPathInfo.right, editPathInfo.bottom);
        updateRangeToConfig(editPathInfo);
    }

    @Override
    protected boolean updateEditDragPointInner(GeometryEditPathInfo editPathInfo, PointInfo pointInfo,
                                               float offsetX, float offsetY, boolean isExtra) {
        if (!isCompass(editPathInfo)) {
            // A three-point arc needs no backup, because every check runs before the point is
            // changed.
            if (isPointsInvalidate(editPathInfo, 3)) return false;
            float x = pointInfo.x + offsetX, y = pointInfo.y + offsetY;
            if (x < getLeftLimit() || x > getRightLimit() || y < getTopLimit() || y > getBottomLimit()) return false;
            // The three points must stay apart, or the arc collapses.
            for (PointInfo p : editPathInfo.pointsList) {
                // Every other point must stay at least one drag point diameter away from the new
                // position.
                if (p != pointInfo && MathArithmetic.distance(p.x, p.y, x, y) < HWGlobalConfig.sDragPointDiameter) {
                    return false;
                }
            }
            pointInfo.update(x, y);
            updateEditPathInfoRange(editPathInfo);
            return true;
        }
        if (isPointsInvalidate(editPathInfo, 4)) return false;
        // Moving one handle can move all the points, so the points are copied first and put back
        // if any of them ends up outside the limits.
        List<PointInfo> backup = copyOf(editPathInfo.pointsList);
        PointInfo c = getPoint(editPathInfo, 0);
        // Only an ArcPathInfo can be locked; any other path info is edited as unlocked.
        boolean locked = editPathInfo instanceof ArcPathInfo && ((ArcPathInfo) editPathInfo).isArcLocked;
        float radius = MathArithmetic.distance(c.x, c.y, getPoint(editPathInfo, 1).x, getPoint(editPathInfo, 1).y);
        // Dragging the centre moves all four points together, so the radius and every angle stay
        // the same.
        if (pointInfo.index == 0) {
            for (PointInfo p : editPathInfo.pointsList) {
                p.x += offsetX;
                p.y += offsetY;
            }
        } else {
            float x = pointInfo.x + offsetX, y = pointInfo.y + offsetY;
            float angle = ArcUtils.angle(c.x, c.y, x, y);
            // An unlocked arc takes its new radius from the centre to the dragged position. A
            // locked arc keeps its radius and uses only the new angle, so the handle snaps onto
            // the old circle.
            if (!locked && (pointInfo.index == 3 || pointInfo.index == 1 || pointInfo.index == 2)) {
                radius = MathArithmetic.distance(c.x, c.y, x, y);
            }
            // Nothing has changed yet at this point, so a refusal here needs no restore.
            if (radius < HWGlobalConfig.sDragPointDiameter) return false;
            placeOnCircle(pointInfo, c, radius, angle);
            // The other points keep their angles at the (possibly new) radius.
            for (PointInfo p : editPathInfo.pointsList) {
                if (p == pointInfo || p.index == 0) continue;
                placeOnCircle(p, c, radius, ArcUtils.angle(c.x, c.y, p.x, p.y));
            }
        }
        // This runs after both branches, so a centre move that pushes the arc past a limit is also
        // undone.
        for (PointInfo p : editPathInfo.pointsList) {
            if (p.x < getLeftLimit() || p.x > getRightLimit() || p.y < getTopLimit() || p.y > getBottomLimit()) {
                restore(editPathInfo.pointsList, backup);
                return false;
            }
        }
        updateEditPathInfoRange(editPathInfo);
        return true;
    }

    private static void placeOnCircle(PointInfo p, PointInfo c, float radius, float angle) {
        double a = Math.toRadians(angle);
        p.update((float) (c.x + radius * Math.cos(a)), (float) (c.y + radius * Math.sin(a)));
    }

    private static List<PointInfo> copyOf(List<PointInfo> points) {
        List<PointInfo> list = new ArrayList<>(points.size());
        for (PointInfo p : points) list.add(p.copy());
        return list;
    }

    private static void restore(List<PointInfo> points, List<PointInfo> backup) {
        for (int i = 0; i < points.size() && i < backup.size(); i++) {
            points.get(i).update(backup.get(i).x, backup.get(i).y);
        }
    }

    /**
     * Continues an arc: the new arc starts where the given one ends and turns the same way by the
     * same angle. Used when an arc is saved and drawing goes on.
     */
    public ArcPathInfo nextArc(GeometryEditPathInfo editPathInfo) {
        // Returns null for a three-point arc or for fewer than four points.
        if (!isCompass(editPathInfo) || isPointsInvalidate(editPathInfo, 4)) return null;
        ArcPathInfo next = new ArcPathInfo();
        next.drawType = editPathInfo.drawType;
        next.color = editPathInfo.color;
        next.paintSize = editPathInfo.paintSize;
        next.strokeType = editPathInfo.strokeType;
        if (editPathInfo instanceof ArcPathInfo) next.isArcLocked = ((ArcPathInfo) editPathInfo).isArcLocked;
        PointInfo c = getPoint(editPathInfo, 0);
        float radius = MathArithmetic.distance(c.x, c.y, getPoint(editPathInfo, 1).x, getPoint(editPathInfo, 1).y);
        float start = ArcUtils.angle(c.x, c.y, getPoint(editPathInfo, 1).x, getPoint(editPathInfo, 1).y);
        float end = ArcUtils.angle(c.x, c.y, getPoint(editPathInfo, 2).x, getPoint(editPathInfo, 2).y);
        float mid = ArcUtils.angle(c.x, c.y, getPoint(editPathInfo, 3).x, getPoint(editPathInfo, 3).y);
        // The sweep carries the turning direction. For example, start 0, end -90 and a handle
        // between them give a sweep of -90, so the next arc runs from -90 to -180 with its handle
        // at -135.
        float sweep = ArcUtils.sweepThrough(start, mid, end);
        next.pointsList = new ArrayList<>(4);
        next.pointsList.add(obtainGeometryPoint(c.x, c.y, 0));
        // Points 1 to 3 are created with placeholder positions, then set by placeOnCircle below.
        for (int i = 1; i <= 3; i++) next.pointsList.add(obtainGeometryPoint(0, 0, i));
        placeOnCircle(next.pointsList.get(1), c, radius, end);
        placeOnCircle(next.pointsList.get(2), c, radius, end + sweep);
        // Putting the handle at half the sweep keeps it on the new arc, so sweepThrough picks the
        // same direction again.
        placeOnCircle(next.pointsList.get(3), c, radius, end + sweep / 2);
        updateRangeOnly(next);
        // Unlike in recordGeometryPathInfo, this range is not passed to the config here.
        next.setTempRange(next.left, next.top, next.right, next.bottom);
        return next;
    }

    /**
     * Every point is shifted by the offset. With too few points nothing is added and the path
     * stays empty.
     */
    private void buildArc(Path path, PathInfo pathInfo, float offsetX, float offsetY) {
        if (isCompass(pathInfo)) {
            if (isPointsInvalidate(pathInfo, 4)) return;
            PointInfo c = getPoint(pathInfo, 0), s = getPoint(pathInfo, 1), e = getPoint(pathInfo, 2), m = getPoint(pathInfo, 3);
            addCompassArc(path, c.x + offsetX, c.y + offsetY, s.x + offsetX, s.y + offsetY,
                    e.x + offsetX, e.y + offsetY, m.x + offsetX, m.y + offsetY);
        } else {
            if (isPointsInvalidate(pathInfo, 3)) return;
            PointInfo s = getPoint(pathInfo, 0), e = getPoint(pathInfo, 1), m = getPoint(pathInfo, 2);
            addThreePointArc(path, s.x + offsetX, s.y + offsetY, e.x + offsetX, e.y + offsetY,
                    m.x + offsetX, m.y + offsetY);
        }
    }

    private static void addCompassArc(Path path, float cx, float cy, float sx, float sy, float ex, float ey,
                                      float mx, float my) {
        // Only the angle of the end point is used, so the end handle need not lie exactly on the
        // circle.
        float radius = MathArithmetic.distance(cx, cy, sx, sy);
        float start = ArcUtils.angle(cx, cy, sx, sy);
        float sweep = ArcUtils.sweepThrough(start, ArcUtils.angle(cx, cy, mx, my), ArcUtils.angle(cx, cy, ex, ey));
        path.addArc(ArcUtils.circleRect(cx, cy, radius), start, sweep);
    }

    private static void addThreePointArc(Path path, float sx, float sy, float ex, float ey, float mx, float my) {
        PointF center = ArcUtils.circleCenter(sx, sy, mx, my, ex, ey);
        // No circle is found, which the class comment ties to three points on one line, so the
        // three points are joined by an open polyline from the start through the passing point to
        // the end.
        if (center == null) {
            path.moveTo(sx, sy);
            path.lineTo(mx, my);
            path.lineTo(ex, ey);
            return;
        }
        float radius = MathArithmetic.distance(center.x, center.y, sx, sy);
        float start = ArcUtils.angle(center.x, center.y, sx, sy);
        float sweep = ArcUtils.sweepThrough(start, ArcUtils.angle(center.x, center.y, mx, my),
                ArcUtils.angle(center.x, center.y, ex, ey));
        path.addArc(ArcUtils.circleRect(center.x, center.y, radius), start, sweep);
    }

    @Override
    protected void drawPathInfoInner(Canvas canvas, PathInfo pathInfo, Paint paint, float offsetX, float offsetY) {
        // The offset goes into buildArc directly instead of through fillPathInner and Path.offset
        // as in the base class.
        Path path = initGeometryPath();
        buildArc(path, pathInfo, offsetX, offsetY);
        drawPath(canvas, paint, path);
    }

    @Override
    protected void onDrawInner(Canvas canvas, PathInfo pathInfo, Paint paint, float left, float top,
                               float right, float bottom) {
        // orderBox makes the preview independent of the drag direction.
        float[] box = orderBox(left, top, right, bottom);
        Path path = initGeometryPath();
        if (isCompass(null)) {
            // Unlike recording, the preview has no minimum radius and draws nothing for an empty
            // box. Sweeping from 0 by -90 degrees gives the same quarter circle that recording
            // creates.
            float r = Math.min(box[2] - box[0], box[3] - box[1]);
            if (r <= 0) return;
            path.addArc(ArcUtils.circleRect(box[0], box[3], r), 0, -90);
        } else {
            addThreePointArc(path, box[0], box[3], box[2], box[3], (box[0] + box[2]) / 2, box[1]);
        }
        drawPath(canvas, paint, path);
    }

    @Override
    protected void reDrawDeletePathInner(PathInfo pathInfo, Paint paint, RectF clipRectF) {
        Path path = initGeometryPath();
        buildArc(path, pathInfo, 0, 0);
        reDrawDeletePath(path, paint, clipRectF);
    }

    @Override
    protected void fillPathInner(Path path, PathInfo pathInfo) {
        buildArc(path, pathInfo, 0, 0);
    }
}
