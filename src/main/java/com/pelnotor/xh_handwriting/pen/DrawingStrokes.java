package com.pelnotor.xh_handwriting.pen;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.pelnotor.xh_handwriting.HWGlobalConfig;
import com.pelnotor.xh_handwriting.HandWritingCanvas;

/**
 * The old pen: the width follows the pressure, changes smoothly between segments and tapers where the pen lifts
 * <p>Each segment is a quadratic curve from the previous midpoint to the current one, drawn on the
 * handwriting canvas and, when set, also on a second canvas.
 */
public class DrawingStrokes {

    /** Number of pieces the end of the stroke tapers over. */
    private static final int TAPER_STEPS = 8;

    private Canvas mDrawCanvas;
    private HandWritingCanvas mHwCanvas;
    private Paint mPaint;
    private float mMaxWidthThreshold = HWGlobalConfig.DEF_PAINT_SIZE;

    private float mLastX, mLastY;
    private float mLastMidX, mLastMidY;
    private float mLastWidth;
    private boolean mHasMove;

    public DrawingStrokes() {
    }

    /**
     * Optional second canvas, e.g. a preview; null turns it off.
     */
    public void setDrawCanvas(Canvas drawCanvas) {
        mDrawCanvas = drawCanvas;
    }

    public void setHwCanvas(HandWritingCanvas hwCanvas, Paint paint) {
        mHwCanvas = hwCanvas;
        mPaint = paint;
    }

    public void setMaxWidthThreshold(float maxWidthThreshold) {
        if (maxWidthThreshold > 0) mMaxWidthThreshold = maxWidthThreshold;
    }

    public void touchDown(float x, float y) {
        mLastX = x;
        mLastY = y;
        mLastMidX = x;
        mLastMidY = y;
        mLastWidth = widthFor(0.5f);
        mHasMove = false;
        if (mPaint != null) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
        }
    }

    public void touchMove(float x, float y, float pressure) {
        float midX = (mLastX + x) / 2;
        float midY = (mLastY + y) / 2;
        // The width moves halfway toward the target each step, so it changes smoothly.
        float target = widthFor(pressure);
        float width = mLastWidth + (target - mLastWidth) / 2;
        Path path = new Path();
        path.moveTo(mLastMidX, mLastMidY);
        path.quadTo(mLastX, mLastY, midX, midY);
        draw(path, width);
        mLastMidX = midX;
        mLastMidY = midY;
        mLastX = x;
        mLastY = y;
        mLastWidth = width;
        mHasMove = true;
    }

    public void touchUp(float x, float y) {
        if (!mHasMove) {
            // A tap leaves a dot of the current width.
            Path dot = new Path();
            dot.moveTo(x, y);
            dot.lineTo(x + 0.1f, y);
            draw(dot, mLastWidth);
            return;
        }
        // The last stretch to the lift point narrows in steps down to the minimum width.
        float startX = mLastMidX, startY = mLastMidY;
        for (int i = 1; i <= TAPER_STEPS; i++) {
            float t = (float) i / TAPER_STEPS;
            float px = mLastMidX + (x - mLastMidX) * t;
            float py = mLastMidY + (y - mLastMidY) * t;
            float width = HWGlobalConfig.MIN_PEN_SIZE + (mLastWidth - HWGlobalConfig.MIN_PEN_SIZE) * (1 - t);
            Path path = new Path();
            path.moveTo(startX, startY);
            path.lineTo(px, py);
            draw(path, width);
            startX = px;
            startY = py;
        }
    }

    private float widthFor(float pressure) {
        float p = Math.max(0f, Math.min(1f, pressure));
        return HWGlobalConfig.MIN_PEN_SIZE + mMaxWidthThreshold * p;
    }

    private void draw(Path path, float width) {
        if (mPaint == null) return;
        mPaint.setStrokeWidth(width);
        if (mHwCanvas != null && mHwCanvas.hasBitmap()) {
            mHwCanvas.drawPath(path, mPaint);
        }
        if (mDrawCanvas != null) {
            mDrawCanvas.drawPath(path, mPaint);
        }
    }
}
