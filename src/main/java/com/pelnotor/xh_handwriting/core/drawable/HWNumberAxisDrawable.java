/*
 * Draws a horizontal number axis from three points: left end, right end and origin.
 * recordGeometryPathInfoInner seeds them on the box's vertical centre with the origin midway.
 * Drags and scaling change only horizontal positions, so all three points keep one y. buildShape
 * writes the axis, arrow, ticks and a longer origin tick into a line path, and the "0" label into
 * a label path when one is given, using the tick and text helpers of HWCoordinateDrawable. Stored
 * shapes that fail the three-point check draw nothing.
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
 * Number axis
 * <p>Points: 0 left end, 1 right end (with the arrow), 2 the origin. Ticks sit every axis unit
 * from the origin, whose tick is longer and labelled 0. All handles move along the axis only.
 */
public class HWNumberAxisDrawable extends HWAbsBaseEditDrawable {

    public HWNumberAxisDrawable(DrawType drawType, HWDrawableConfig config) {
        super(drawType, config);
    }

    @Override
    protected void recordGeometryPathInfoInner(GeometryEditPathInfo editPathInfo, float left, float top,
                                               float right, float bottom) {
        // All three points share the box's vertical centre, and the origin starts midway between
        // the ends.
        float cy = (top + bottom) / 2;
        setGeometryPoints(editPathInfo, left, cy, right, cy, (left + right) / 2, cy);
    }

    @Override
    protected boolean updateEditDragPointInner(GeometryEditPathInfo editPathInfo, PointInfo pointInfo,
                                               float offsetX, float offsetY, boolean isExtra) {
        // A drag is refused when the stored points fail the three-point check.
        if (isPointsInvalidate(editPathInfo, 3)) return false;
        PointInfo l = getPoint(editPathInfo, 0), r = getPoint(editPathInfo, 1), o = getPoint(editPathInfo, 2);
        // Each end must stay at least one drag-handle diameter from the origin, so the handles
        // never overlap.
        float min = HWGlobalConfig.sDragPointDiameter;
        float x;
        switch (pointInfo.index) {
            case 0:
                // Only x changes and offsetY is ignored for every handle, so the axis stays
                // horizontal.
                x = getTempX(l.x, offsetX);
                if (o.x - x < min) return false;
                l.x = x;
                break;
            case 1:
                x = getTempX(r.x, offsetX);
                if (x - o.x < min) return false;
                r.x = x;
                break;
            case 2:
                x = o.x + offsetX;
                // The origin must stay min away from both ends: with ends at 0 and 200 and min 30,
                // it can sit anywhere from 30 to 170.
                if (x - l.x < min || r.x - x < min) return false;
                o.x = x;
                break;
            default:
                return false;
        }
        updateEditPathInfoRange(editPathInfo);
        return true;
    }

    /**
     * The axis only stretches sideways; the height of its range stays.
     */
    @Override
    protected boolean scaleEditPathInfoInner(GeometryEditPathInfo editPathInfo) {
        // Resetting the temp top and bottom to the current values before the shared update removes
        // any vertical part of the scale.
        editPathInfo.tempTop = editPathInfo.top;
        editPathInfo.tempBottom = editPathInfo.bottom;
        return updateScaleEditPathInfo(editPathInfo);
    }

    private void buildShape(Path lines, Path labels, float left, float right, float y, float ox, float lineWidth) {
        lines.moveTo(left, y);
        lines.lineTo(right, y);
        HWArrowDrawable.addArrowHead(lines, left, y, right, y, lineWidth);
        // Without a config the unit falls back to 20dp. With one, getAxisUnit already falls back
        // to 20dp when the host gives zero or less.
        float unit = mConfig == null ? 20 * HWGlobalConfig.getDensity() : mConfig.getAxisUnit();
        float tick = 4 * HWGlobalConfig.getDensity();
        float headRoom = 12 * HWGlobalConfig.getDensity();
        // The origin tick is twice the normal length, 8dp, which sets zero apart from the unit
        // ticks.
        HWCoordinateDrawable.addTick(lines, ox, y, 0, -tick * 2);
        // Right-side ticks stop 12dp short of the end to leave room for the arrow head: at density
        // 1 with unit 20, origin 100 and right end 150, ticks fall at 120 only, since 140 is not
        // below 138.
        for (float x = ox + unit; x < right - headRoom; x += unit) HWCoordinateDrawable.addTick(lines, x, y, 0, -tick);
        for (float x = ox - unit; x > left; x -= unit) HWCoordinateDrawable.addTick(lines, x, y, 0, -tick);
        if (labels != null) {
            Paint text = HWCoordinateDrawable.labelPaint();
            // Subtracting half the measured width centres the 0 under its tick. The baseline sits
            // one text size plus one tick length below the axis.
            HWCoordinateDrawable.addText(text, labels, "0", ox - text.measureText("0") / 2,
                    y + text.getTextSize() + tick);
        }
    }

    private void output(Canvas canvas, PathInfo pathInfo, Paint paint, float offsetX, float offsetY, RectF clipRectF) {
        Path lines = initGeometryPath();
        Path labels = initGeometryPath();
        // The axis height is read from point 0 alone. The drag code never changes y, so the other
        // points stay on the same line.
        buildShape(lines, labels, getPoint(pathInfo, 0).x + offsetX, getPoint(pathInfo, 1).x + offsetX,
                getPoint(pathInfo, 0).y + offsetY, getPoint(pathInfo, 2).x + offsetX, paint.getStrokeWidth());
        outputPath(canvas, paint, lines, clipRectF);
        // The labels use the paint from fillCopy, and the stroke pass uses the given paint.
        if (!labels.isEmpty()) outputPath(canvas, fillCopy(paint), labels, clipRectF);
    }

    @Override
    protected void drawPathInfoInner(Canvas canvas, PathInfo pathInfo, Paint paint, float offsetX, float offsetY) {
        if (isPointsInvalidate(pathInfo, 3)) return;
        output(canvas, pathInfo, paint, offsetX, offsetY, null);
    }

    @Override
    protected void onDrawInner(Canvas canvas, PathInfo pathInfo, Paint paint, float left, float top,
                               float right, float bottom) {
        float[] box = orderBox(left, top, right, bottom);
        Path lines = initGeometryPath();
        // The live preview runs the axis through the box's vertical centre with the origin midway,
        // and draws no label.
        buildShape(lines, null, box[0], box[2], (box[1] + box[3]) / 2, (box[0] + box[2]) / 2, paint.getStrokeWidth());
        drawPath(canvas, paint, lines);
    }

    @Override
    protected void reDrawDeletePathInner(PathInfo pathInfo, Paint paint, RectF clipRectF) {
        if (isPointsInvalidate(pathInfo, 3)) return;
        output(null, pathInfo, paint, 0, 0, clipRectF);
    }

    @Override
    protected void fillPathInner(Path path, PathInfo pathInfo) {
        if (isPointsInvalidate(pathInfo, 3)) return;
        // The fill uses the stored coordinates with no offset, sizes the arrow head from the
        // path's size threshold, and adds no label.
        buildShape(path, null, getPoint(pathInfo, 0).x, getPoint(pathInfo, 1).x, getPoint(pathInfo, 0).y,
                getPoint(pathInfo, 2).x, getPaintSizeThreshold(pathInfo));
    }
}
