package com.pelnotor.xh_handwriting.core.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.pelnotor.xh_handwriting.DrawType;
import com.pelnotor.xh_handwriting.HWGlobalConfig;

/**
 * Even-width pen: the stroke ignores pressure and speed and is drawn as one smooth quadratic
 * curve through the midpoints, segment by segment, at the pen size.
 */
public class HWCurveDrawableOptV4 extends HWCurveDrawable {

    public HWCurveDrawableOptV4(DrawType drawType, HWDrawableConfig config) {
        super(drawType, config);
    }

    private static void initPaint(Paint paint, float maxWidth) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(HWGlobalConfig.MIN_PEN_SIZE + maxWidth);
    }

    @Override
    protected void drawDownInner(Canvas canvas, Paint paint, float prePrepointx, float prePrepointy,
                                 float prepointx, float prepointy, float pointx, float pointy,
                                 float nowWidth, float maxWidth) {
        initPaint(paint, maxWidth);
    }

    @Override
    protected void drawMoveInner(Canvas canvas, Paint paint, float prePrepointx, float prePrepointy,
                                 float prepointx, float prepointy, float pointx, float pointy,
                                 float nowWidth, float maxWidth, RectF deleteRectF) {
        initPaint(paint, maxWidth);
        Path path = initPath();
        if (prePrepointx == -1 || prePrepointy == -1) {
            // The first segment runs straight from the first point to the first midpoint.
            path.moveTo(prepointx, prepointy);
            path.lineTo((prepointx + pointx) / 2, (prepointy + pointy) / 2);
        } else {
            path.moveTo((prePrepointx + prepointx) / 2, (prePrepointy + prepointy) / 2);
            path.quadTo(prepointx, prepointy, (prepointx + pointx) / 2, (prepointy + pointy) / 2);
        }
        outputPath(canvas, paint, path, deleteRectF);
    }

    @Override
    protected void drawUpInner(Canvas canvas, Paint paint, float prePrepointx, float prePrepointy,
                               float prepointx, float prepointy, float pointx, float pointy,
                               float nowWidth, float maxWidth, RectF deleteRectF) {
        drawMoveInner(canvas, paint, prePrepointx, prePrepointy, prepointx, prepointy, pointx, pointy, nowWidth, maxWidth, deleteRectF);
        // The last half segment reaches the final point itself, so the stroke ends where the pen
        // lifted.
        Path path = initPath();
        path.moveTo((prepointx + pointx) / 2, (prepointy + pointy) / 2);
        path.lineTo(pointx, pointy);
        outputPath(canvas, paint, path, deleteRectF);
    }
}
