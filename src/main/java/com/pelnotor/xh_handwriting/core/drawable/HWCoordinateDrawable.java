/*
 * Draws coordinate axes from five points kept in a geometry edit path: recordGeometryPathInfoInner
 * seeds them from a box with the origin at its centre, and updateEditDragPointInner moves one
 * handle at a time. Every drawing route calls buildShape: the live preview from a box, drawing a
 * stored shape, redrawing into a delete clip, and filling a path. buildShape writes the axes,
 * arrow heads and ticks into a line path, and glyph outlines into a separate label path when one
 * is given. Stored shapes that fail the five-point check draw nothing.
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
 * Cartesian coordinate axes
 * <p>Points: 0 left and 1 right end of the x axis, 2 top and 3 bottom end of the y axis, 4 the
 * origin. The axes carry arrows at the right and top, ticks every axis unit from the origin and the
 * labels x, y and O.
 */
public class HWCoordinateDrawable extends HWAbsBaseEditDrawable {

    public HWCoordinateDrawable(DrawType drawType, HWDrawableConfig config) {
        super(drawType, config);
    }

    @Override
    protected void recordGeometryPathInfoInner(GeometryEditPathInfo editPathInfo, float left, float top,
                                               float right, float bottom) {
        // The points are passed as x,y pairs in index order: left, right, top, bottom, origin.
        // Both axes cross at the box centre.
        float ox = (left + right) / 2;
        float oy = (top + bottom) / 2;
        setGeometryPoints(editPathInfo, left, oy, right, oy, ox, top, ox, bottom, ox, oy);
    }

    @Override
    protected boolean updateEditDragPointInner(GeometryEditPathInfo editPathInfo, PointInfo pointInfo,
                                               float offsetX, float offsetY, boolean isExtra) {
        // A drag is refused when the stored points fail the five-point check.
        if (isPointsInvalidate(editPathInfo, 5)) return false;
        PointInfo xl = getPoint(editPathInfo, 0), xr = getPoint(editPathInfo, 1);
        PointInfo yt = getPoint(editPathInfo, 2), yb = getPoint(editPathInfo, 3);
        PointInfo o = getPoint(editPathInfo, 4);
        // Each end must stay at least one drag-handle diameter from the origin. A move that breaks
        // this returns false and leaves every point unchanged.
        float min = HWGlobalConfig.sDragPointDiameter;
        switch (pointInfo.index) {
            case 0: {
                // The x-axis ends change only their x, and the y-axis ends only their y, so a drag
                // can't tilt an axis.
                float x = getTempX(xl.x, offsetX);
                if (o.x - x < min) return false;
                xl.x = x;
                break;
            }
            case 1: {
                float x = getTempX(xr.x, offsetX);
                if (x - o.x < min) return false;
                xr.x = x;
                break;
            }
            case 2: {
                float y = getTempY(yt.y, offsetY);
                if (o.y - y < min) return false;
                yt.y = y;
                break;
            }
            case 3: {
                float y = getTempY(yb.y, offsetY);
                if (y - o.y < min) return false;
                yb.y = y;
                break;
            }
            case 4: {
                // The origin moves inside the axes and takes both axes with it.
                float x = o.x + offsetX;
                float y = o.y + offsetY;
                // All four ends are checked before anything changes. With the origin x at 100, the
                // left end at 70 and min 30, an offsetX of -1 fails because 99 - 70 < 30.
                if (x - xl.x < min || xr.x - x < min || y - yt.y < min || yb.y - y < min) return false;
                o.update(x, y);
                // The x ends take the new y and the y ends the new x, so both axes still pass
                // through the moved origin.
                xl.y = y;
                xr.y = y;
                yt.x = x;
                yb.x = x;
                break;
            }
            default:
                return false;
        }
        // Only an accepted move reaches here, so the range is refreshed from points that really
        // changed.
        updateEditPathInfoRange(editPathInfo);
        return true;
    }

    /**
     * Lines (axes, arrows, ticks) go to the outline path, the labels to the filled path.
     */
    private void buildShape(Path lines, Path labels, float xl, float xr, float yt, float yb, float ox, float oy,
                            float lineWidth) {
        lines.moveTo(xl, oy);
        lines.lineTo(xr, oy);
        // The head is drawn at the second point given, so the x arrow sits at the right end and
        // the y arrow, drawn bottom to top, at the top end.
        HWArrowDrawable.addArrowHead(lines, xl, oy, xr, oy, lineWidth);
        lines.moveTo(ox, yb);
        lines.lineTo(ox, yt);
        HWArrowDrawable.addArrowHead(lines, ox, yb, ox, yt, lineWidth);

        // Without a config the unit falls back to 20dp. With one, getAxisUnit already falls back
        // to 20dp when the host gives zero or less.
        float unit = mConfig == null ? 20 * HWGlobalConfig.getDensity() : mConfig.getAxisUnit();
        float tick = 4 * HWGlobalConfig.getDensity();
        float headRoom = 12 * HWGlobalConfig.getDensity();
        // Ticks start one unit from the origin and step outward. On the arrow sides they stop 12dp
        // short of the end: at density 2 with unit 40, origin 100 and right end 200, only 140 gets
        // a tick, since 180 is not below 176.
        for (float x = ox + unit; x < xr - headRoom; x += unit) addTick(lines, x, oy, 0, -tick);
        for (float x = ox - unit; x > xl; x -= unit) addTick(lines, x, oy, 0, -tick);
        // y ticks point right (dx = tick) and x ticks point up (dy negative).
        for (float y = oy - unit; y > yt + headRoom; y -= unit) addTick(lines, ox, y, tick, 0);
        for (float y = oy + unit; y < yb; y += unit) addTick(lines, ox, y, tick, 0);

        // The live preview and fillPathInner pass no label path, so they get no text.
        if (labels != null) {
            Paint text = labelPaint();
            float gap = 4 * HWGlobalConfig.getDensity();
            // The positions are text baselines: x goes below the right end, y beside the top end,
            // and O below and to the left of the origin.
            addText(text, labels, "x", xr - text.getTextSize() / 2, oy + text.getTextSize() + gap);
            addText(text, labels, "y", ox + gap * 2, yt + text.getTextSize() / 2);
            addText(text, labels, "O", ox - text.getTextSize() - gap / 2, oy + text.getTextSize() + gap / 2);
        }
    }

    static void addTick(Path path, float x, float y, float dx, float dy) {
        path.moveTo(x, y);
        path.lineTo(x + dx, y + dy);
    }

    /**
     * A new paint is made on each call; only its 12dp text size matters, because the text becomes
     * path outlines.
     */
    static Paint labelPaint() {
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setTextSize(12 * HWGlobalConfig.getDensity());
        return text;
    }

    static void addText(Paint textPaint, Path out, String text, float x, float y) {
        Path path = new Path();
        // getTextPath returns the glyph outlines with their baseline at (x, y). They are added to
        // out so they draw along with the other labels.
        textPaint.getTextPath(text, 0, text.length(), x, y, path);
        out.addPath(path);
    }

    /**
     * Each point is shifted by the offset. The lines use the given paint, and the labels, if any,
     * use the paint from fillCopy.
     */
    private void output(Canvas canvas, PathInfo pathInfo, Paint paint, float offsetX, float offsetY, RectF clipRectF) {
        Path lines = initGeometryPath();
        Path labels = initGeometryPath();
        buildShape(lines, labels,
                getPoint(pathInfo, 0).x + offsetX, getPoint(pathInfo, 1).x + offsetX,
                getPoint(pathInfo, 2).y + offsetY, getPoint(pathInfo, 3).y + offsetY,
                getPoint(pathInfo, 4).x + offsetX, getPoint(pathInfo, 4).y + offsetY, paint.getStrokeWidth());
        outputPath(canvas, paint, lines, clipRectF);
        if (!labels.isEmpty()) outputPath(canvas, fillCopy(paint), labels, clipRectF);
    }

    @Override
    protected void drawPathInfoInner(Canvas canvas, PathInfo pathInfo, Paint paint, float offsetX, float offsetY) {
        // Shapes that fail the five-point check draw nothing.
        if (isPointsInvalidate(pathInfo, 5)) return;
        output(canvas, pathInfo, paint, offsetX, offsetY, null);
    }

    @Override
    protected void onDrawInner(Canvas canvas, PathInfo pathInfo, Paint paint, float left, float top,
                               float right, float bottom) {
        // The drag corners are passed through orderBox, and the result is read as left, top,
        // right, bottom, so the preview puts the origin at the box centre as
        // recordGeometryPathInfoInner does.
        float[] box = orderBox(left, top, right, bottom);
        Path lines = initGeometryPath();
        buildShape(lines, null, box[0], box[2], box[1], box[3], (box[0] + box[2]) / 2,
                (box[1] + box[3]) / 2, paint.getStrokeWidth());
        drawPath(canvas, paint, lines);
    }

    @Override
    protected void reDrawDeletePathInner(PathInfo pathInfo, Paint paint, RectF clipRectF) {
        if (isPointsInvalidate(pathInfo, 5)) return;
        output(null, pathInfo, paint, 0, 0, clipRectF);
    }

    @Override
    protected void fillPathInner(Path path, PathInfo pathInfo) {
        if (isPointsInvalidate(pathInfo, 5)) return;
        // The fill uses the stored coordinates with no offset, sizes the arrow heads from the
        // path's size threshold, and adds no labels.
        buildShape(path, null, getPoint(pathInfo, 0).x, getPoint(pathInfo, 1).x, getPoint(pathInfo, 2).y,
                getPoint(pathInfo, 3).y, getPoint(pathInfo, 4).x, getPoint(pathInfo, 4).y,
                getPaintSizeThreshold(pathInfo));
    }
}
