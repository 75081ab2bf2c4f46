package com.pelnotor.xh_handwriting.core.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.pelnotor.xh_handwriting.DrawType;

/**
 * Same sampled pen curve as V1, but each pair of samples is drawn as one round-capped line whose
 * width is the mean of the two samples, which needs far fewer drawing calls than rows of circles.
 */
public class HWCurveDrawableOptV2 extends HWCurveDrawableOptV1 {

    public HWCurveDrawableOptV2(DrawType drawType, HWDrawableConfig config) {
        super(drawType, config);
    }

    @Override
    protected void drawDownInner(Canvas canvas, Paint paint, float prePrepointx, float prePrepointy,
                                 float prepointx, float prepointy, float pointx, float pointy,
                                 float nowWidth, float maxWidth) {
        super.drawDownInner(canvas, paint, prePrepointx, prePrepointy, prepointx, prepointy, pointx, pointy, nowWidth, maxWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    protected void drawStrokeByOval(Canvas canvas, Paint paint, RectF deleteRectF, BezierPoint p0, BezierPoint p1) {
        if (p0.x == p1.x && p0.y == p1.y) return;
        // V1 draws circles of half the sample width, so the line keeps that visual width.
        float width = Math.max(0.5f, (p0.width + p1.width) / 4);
        Path path = initPath();
        path.moveTo(p0.x, p0.y);
        path.lineTo(p1.x, p1.y);
        float oldWidth = paint.getStrokeWidth();
        paint.setStrokeWidth(width);
        outputPath(canvas, paint, path, deleteRectF);
        paint.setStrokeWidth(oldWidth);
    }
}
