package com.pelnotor.xh_handwriting.core.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.pelnotor.xh_handwriting.DrawType;

/**
 * V2 with a low-pass filter on the width, so sudden speed changes do not make the line jump
 * between thick and thin.
 */
public class HWCurveDrawableOptV3 extends HWCurveDrawableOptV2 {

    /** Share of the new width in each step; the rest comes from the previous width. */
    private static final float SMOOTH_FACTOR = 0.35f;

    private float mLastWidth = -1;

    public HWCurveDrawableOptV3(DrawType drawType, HWDrawableConfig config) {
        super(drawType, config);
    }

    @Override
    protected void drawDownInner(Canvas canvas, Paint paint, float prePrepointx, float prePrepointy,
                                 float prepointx, float prepointy, float pointx, float pointy,
                                 float nowWidth, float maxWidth) {
        mLastWidth = -1;
        super.drawDownInner(canvas, paint, prePrepointx, prePrepointy, prepointx, prepointy, pointx, pointy, nowWidth, maxWidth);
    }

    @Override
    public float calcNewWidth(double dis, double factor, float nowWidth, float maxWidth) {
        float width = super.calcNewWidth(dis, factor, nowWidth, maxWidth);
        if (mLastWidth < 0) {
            mLastWidth = width;
        } else {
            mLastWidth = mLastWidth + (width - mLastWidth) * SMOOTH_FACTOR;
        }
        return mLastWidth;
    }
}
