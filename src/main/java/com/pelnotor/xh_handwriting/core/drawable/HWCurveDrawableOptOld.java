/*
 * Replaces the curve drawing with a DrawingStrokes object created per stroke and fed the down,
 * move and up points. The inherited parseCurve and live-touch methods still drive it through the
 * overridden inner methods.
 */
package com.pelnotor.xh_handwriting.core.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.tencent.matrix.trace.core.AppMethodBeat;
import com.pelnotor.xh_handwriting.DrawType;
import com.pelnotor.xh_handwriting.pen.DrawingStrokes;

public class HWCurveDrawableOptOld extends HWCurveDrawable {

    /**
     * Assigned only in drawDownInner, so a move or up before any down would dereference null; each
     * new down replaces the previous stroke.
     */
    private DrawingStrokes mDrawing;

    public HWCurveDrawableOptOld(DrawType drawType, HWDrawableConfig config) {
        super(drawType, config);
    }

    @Override
    protected void drawDownInner(Canvas canvas, Paint paint, float prePrepointx, float prePrepointy,
                                 float prepointx, float prepointy, float pointx, float pointy,
                                 float nowWidth, float maxWidth) {
        AppMethodBeat.i(46725);
        // Draws through the config's handwriting canvas and paint with no draw canvas, so the
        // canvas argument goes unused; touchDown receives only the position, not pressure.
        mDrawing = new DrawingStrokes();
        mDrawing.setMaxWidthThreshold(maxWidth);
        mDrawing.setDrawCanvas(null);
        mDrawing.setHwCanvas(mConfig.getHandWritingCanvas(), paint);
        mDrawing.touchDown(pointx, pointy);
        AppMethodBeat.o(46725);
    }

    @Override
    protected void drawMoveInner(Canvas canvas, Paint paint, float prePrepointx, float prePrepointy,
                                 float prepointx, float prepointy, float pointx, float pointy,
                                 float nowWidth, float maxWidth, RectF deleteRectF) {
        AppMethodBeat.i(46728);
        // Only the current point and pressure are forwarded; prePre, pre, maxWidth, canvas and
        // deleteRectF are not used.
        mDrawing.touchMove(pointx, pointy, nowWidth);
        AppMethodBeat.o(46728);
    }

    @Override
    protected void drawUpInner(Canvas canvas, Paint paint, float prePrepointx, float prePrepointy,
                               float prepointx, float prepointy, float pointx, float pointy,
                               float nowWidth, float maxWidth, RectF deleteRectF) {
        AppMethodBeat.i(46731);
        mDrawing.touchUp(pointx, pointy);
        AppMethodBeat.o(46731);
    }
}
