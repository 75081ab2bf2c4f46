/*
 * A text view that saves the canvas's maximum bitmap height each time it draws, so callers can
 * read the image size limit through getMaximumBitmapHeight's value in getMaxCanvasHeight.
 */
package com.xh.gqstu.questiondetail.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * @function 获取图片最大展示限制
 */
public class ErrorTextView extends AppCompatTextView {
    /**
     * Stays 0 until the first onDraw, so reading it before the view has drawn returns 0.
     */
    private int maxCanvasHeight=0;
    public ErrorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ErrorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getMaxCanvasHeight() {
        return maxCanvasHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        maxCanvasHeight = canvas.getMaximumBitmapHeight();
    }
}
