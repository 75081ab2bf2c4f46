/*
 * Draws a centred row of page dots driven by the IPagerNavigator callbacks. Scroll callbacks store
 * a page position and offset, and onDraw turns them into a fraction per dot that interpolates its
 * radius between two density-based sizes and its colour between the normal and selected colours.
 * With a click listener set, a tap near a dot reports that dot's index.
 */
package com.xh.lib.camera.navigator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Dot indicator: the current page's dot is larger and in the selected colour, size and colour follow the swipe, and tapping a dot jumps to its page
 */
public class ScaleCircleNavigator extends View implements IPagerNavigator {

    private int mCircleCount;
    private int mNormalCircleColor = Color.LTGRAY;
    private int mSelectedCircleColor = Color.GRAY;
    private final int mMinRadius;
    private final int mMaxRadius;
    private final int mCircleSpacing;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mCurrentIndex;
    private int mScrollPosition;
    private float mScrollOffset;
    private OnCircleClickListener mCircleClickListener;
    private float mDownX, mDownY;

    public interface OnCircleClickListener {
        void onClick(int index);
    }

    public ScaleCircleNavigator(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        mMinRadius = Math.round(3 * density);
        mMaxRadius = Math.round(5 * density);
        // Sizes scale with screen density; at density 2 the radius runs from 6 to 10 pixels and
        // the spacing is 16.
        mCircleSpacing = Math.round(8 * density);
    }

    public int getCircleCount() {
        return mCircleCount;
    }

    public void setCircleCount(int circleCount) {
        mCircleCount = Math.max(0, circleCount);
        // The measured width depends on the count, so layout is requested as well as a redraw.
        requestLayout();
        invalidate();
    }

    public int getNormalCircleColor() {
        return mNormalCircleColor;
    }

    public void setNormalCircleColor(int normalCircleColor) {
        mNormalCircleColor = normalCircleColor;
        invalidate();
    }

    public int getSelectedCircleColor() {
        return mSelectedCircleColor;
    }

    public void setSelectedCircleColor(int selectedCircleColor) {
        mSelectedCircleColor = selectedCircleColor;
        invalidate();
    }

    public void setCircleClickListener(OnCircleClickListener circleClickListener) {
        mCircleClickListener = circleClickListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every dot gets room for the largest radius: 3 dots with radius 10 and spacing 16 need
        // 3*20 + 2*16 = 92 pixels plus padding, and resolveSize then applies the parent's
        // constraint.
        int width = mCircleCount * mMaxRadius * 2 + Math.max(0, mCircleCount - 1) * mCircleSpacing
                + getPaddingLeft() + getPaddingRight();
        int height = mMaxRadius * 2 + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private float centerX(int index) {
        float total = mCircleCount * mMaxRadius * 2 + Math.max(0, mCircleCount - 1) * mCircleSpacing;
        // Centres the row in the current width: with width 200 and a 92-pixel row, dot 0 sits at
        // 54 + 10 = 64 and dot 1 at 64 + 36 = 100.
        float start = (getWidth() - total) / 2 + mMaxRadius;
        return start + index * (mMaxRadius * 2 + mCircleSpacing);
    }

    /**
     * How selected the circle looks, 0..1, following the scroll between two pages.
     */
    private float selection(int index) {
        // Only the dot being left and the next one share the selection: at position 1 with offset
        // 0.25, dot 1 gets 0.75, dot 2 gets 0.25 and the rest 0.
        if (index == mScrollPosition) return 1 - mScrollOffset;
        if (index == mScrollPosition + 1) return mScrollOffset;
        return 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        for (int i = 0; i < mCircleCount; i++) {
            float fraction = selection(i);
            // A fraction of 0.25 with radii 6 and 10 draws radius 7, in a colour a quarter of the
            // way to the selected colour.
            float radius = mMinRadius + (mMaxRadius - mMinRadius) * fraction;
            mPaint.setColor(blend(mNormalCircleColor, mSelectedCircleColor, fraction));
            canvas.drawCircle(centerX(i), cy, radius, mPaint);
        }
    }

    private static int blend(int from, int to, float fraction) {
        // Each ARGB channel is interpolated and rounded on its own, so fraction 0 returns from and
        // 1 returns to.
        int a = Math.round(Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * fraction);
        int r = Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * fraction);
        int g = Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * fraction);
        int b = Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction);
        return Color.argb(a, r, g, b);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                // Without a listener the down is not consumed, so the rest of that gesture does
                // not reach this view.
                return mCircleClickListener != null;
            case MotionEvent.ACTION_UP:
                // A tap counts only if the finger moved less than one dot spacing on both axes.
                if (mCircleClickListener != null && Math.abs(event.getX() - mDownX) < mCircleSpacing
                        && Math.abs(event.getY() - mDownY) < mCircleSpacing) {
                    // Each dot's hit zone reaches half the spacing past its largest radius, so
                    // neighbouring zones meet at the midpoint; only x is tested and the first
                    // matching dot wins.
                    float half = mMaxRadius + mCircleSpacing / 2f;
                    for (int i = 0; i < mCircleCount; i++) {
                        if (Math.abs(event.getX() - centerX(i)) <= half) {
                            mCircleClickListener.onClick(i);
                            performClick();
                            break;
                        }
                    }
                }
                return true;
            default:
                return mCircleClickListener != null;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mScrollPosition = position;
        mScrollOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // Selecting a page clears the scroll offset, so that dot is drawn fully selected even if
        // no final scroll event follows.
        mCurrentIndex = position;
        mScrollPosition = position;
        mScrollOffset = 0;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onAttachToMagicIndicator() {
        requestLayout();
    }

    @Override
    public void onDetachFromMagicIndicator() {
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }
}
