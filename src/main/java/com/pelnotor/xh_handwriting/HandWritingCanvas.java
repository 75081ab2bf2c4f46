package com.pelnotor.xh_handwriting;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

/**
 * Stroke canvas: the bitmap strokes are drawn into
 * <p>The bitmap covers the content area that starts at (baseHorizontal, baseVertical), so callers
 * draw in content coordinates and the canvas shifts them onto the bitmap.
 */
public class HandWritingCanvas extends Canvas {

    private final int mWidth;
    private final int mHeight;
    private final int mBaseHorizontal;
    private final int mBaseVertical;
    private Bitmap mBitmap;

    public HandWritingCanvas(int width, int height, int baseHorizontal, int baseVertical) {
        super();
        mWidth = Math.max(0, width);
        mHeight = Math.max(0, height);
        mBaseHorizontal = baseHorizontal;
        mBaseVertical = baseVertical;
        // A zero-sized canvas has no bitmap; drawing on it does nothing.
        if (mWidth > 0 && mHeight > 0) {
            mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            setBitmap(mBitmap);
            translate(-baseHorizontal, -baseVertical);
        }
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public boolean hasBitmap() {
        return mBitmap != null && !mBitmap.isRecycled();
    }

    public int getCanvasWidth() {
        return mWidth;
    }

    public int getCanvasHeight() {
        return mHeight;
    }

    public int getBaseHorizontal() {
        return mBaseHorizontal;
    }

    public int getBaseVertical() {
        return mBaseVertical;
    }

    /**
     * True when the content point falls on the bitmap.
     */
    public boolean contains(float x, float y) {
        return x >= mBaseHorizontal && x < mBaseHorizontal + mWidth
                && y >= mBaseVertical && y < mBaseVertical + mHeight;
    }

    public void clearCanvas() {
        if (hasBitmap()) {
            drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
    }

    /**
     * Frees the bitmap; the canvas draws nothing afterwards.
     */
    public void releaseCanvas() {
        if (mBitmap != null) {
            setBitmap(null);
            if (!mBitmap.isRecycled()) mBitmap.recycle();
            mBitmap = null;
        }
    }
}
