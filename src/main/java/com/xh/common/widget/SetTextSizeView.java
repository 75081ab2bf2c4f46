/*
 * Draws a three-point slider and maps touches to the nearest point. During a touch, dragX holds
 * the finger position and onDraw() places the thumb there, clamped to the line; otherwise the
 * thumb sits on currentProgress. Only ACTION_UP commits: it picks the nearest point, stores it and
 * calls the listener, even when the index is unchanged. ACTION_CANCEL drops the drag without
 * committing.
 */
package com.xh.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 字号选择滑条
 * A horizontal line with three points (normal, big, biggest) and a thumb. Tapping or dragging
 * moves the thumb to the nearest point and reports its index (0..2) to the listener; setting
 * currentProgress moves the thumb without reporting.
 */
public class SetTextSizeView extends View {

    public interface OnPointResultListener {
        void onPointResult(int position);
    }

    private static final int POINT_COUNT = 3;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int currentProgress;
    /**
     * -1 marks no drag in progress; any negative x, such as a finger moved left of the view, also
     * draws the thumb at currentProgress.
     */
    private float dragX = -1;
    private OnPointResultListener onPointResultListener;

    public SetTextSizeView(Context context) {
        this(context, null);
    }

    public SetTextSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.parseColor("#33000000"));
        linePaint.setStrokeWidth(2 * density);
        pointPaint.setColor(Color.parseColor("#66000000"));
        thumbPaint.setColor(Color.parseColor("#FF4893B0"));
        thumbPaint.setShadowLayer(3 * density, 0, density, Color.parseColor("#33000000"));
        // Software layer so the thumb paint's shadow layer is rendered.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public int getCurrentProgress() {
        return currentProgress;
    }

    public void setCurrentProgress(int currentProgress) {
        // Out-of-range values are clamped: 5 becomes 2 and -1 becomes 0. No listener call is made.
        this.currentProgress = Math.max(0, Math.min(POINT_COUNT - 1, currentProgress));
        invalidate();
    }

    public void setOnPointResultListener(OnPointResultListener listener) {
        this.onPointResultListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height defaults to 48dp within the parent's limits; width follows the spec.
        int height = resolveSize((int) (48 * density), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    private float thumbRadius() {
        return 12 * density;
    }

    private float pointX(int index) {
        float start = getPaddingLeft() + thumbRadius();
        float end = getWidth() - getPaddingRight() - thumbRadius();
        // Points are spread evenly between insets of one thumb radius so the thumb never leaves
        // the view: width 300px, no padding and density 2 give radius 24 and points at 24, 150 and
        // 276.
        return start + (end - start) * index / (POINT_COUNT - 1);
    }

    private int nearestPoint(float x) {
        int nearest = 0;
        for (int i = 1; i < POINT_COUNT; i++) {
            // Strict comparison keeps the lower index on a tie: with points at 24 and 150, x = 87
            // picks 0.
            if (Math.abs(pointX(i) - x) < Math.abs(pointX(nearest) - x)) {
                nearest = i;
            }
        }
        return nearest;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        canvas.drawLine(pointX(0), centerY, pointX(POINT_COUNT - 1), centerY, linePaint);
        for (int i = 0; i < POINT_COUNT; i++) {
            canvas.drawCircle(pointX(i), centerY, 5 * density, pointPaint);
        }
        float thumbX = dragX >= 0
                ? Math.max(pointX(0), Math.min(pointX(POINT_COUNT - 1), dragX)) : pointX(currentProgress);
        canvas.drawCircle(thumbX, centerY, thumbRadius(), thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over a horizontal drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                dragX = event.getX();
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                dragX = event.getX();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                dragX = -1;
                currentProgress = nearestPoint(event.getX());
                invalidate();
                // performClick() keeps accessibility and click listeners in step with the tap.
                performClick();
                if (onPointResultListener != null) {
                    onPointResultListener.onPointResult(currentProgress);
                }
                return true;
            // A cancelled gesture leaves currentProgress as it was and reports nothing.
            case MotionEvent.ACTION_CANCEL:
                dragX = -1;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
