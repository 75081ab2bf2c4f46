/*
 * Scales and pans the container's first child with two fingers, using the child's scale and
 * translation properties about a pivot at its top-left corner. onInterceptTouchEvent takes over
 * the gesture once a second pointer appears. startZoom records the starting spacing, scale and
 * finger midpoint that each later move in onTouchEvent compares against. Scale stays between 1 and
 * mMaxScale, and clampTranslation keeps the scaled child inside the container, or covering it when
 * larger. reset returns the child to its unscaled, unmoved state.
 */
package com.xh.imaging.zoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Zoomable container: two fingers scale and move the first child; single-finger events go to the child as usual
 */
public abstract class ZoomLayout extends FrameLayout {

    /**
     * Upper scale bound; setMaxScale rejects values below 1, so the clamp range 1..mMaxScale is
     * never empty.
     */
    private float mMaxScale = 3f;
    private float mScale = 1f;
    /**
     * Spacing and scale captured when the current pinch began; a move's scale is mStartScale times
     * the ratio of current to starting spacing.
     */
    private float mStartDistance;
    private float mStartScale = 1f;
    /**
     * Finger midpoint at the previous move, used to pan the child by how far the midpoint has
     * moved since.
     */
    private float mLastMidX, mLastMidY;
    private boolean mZooming;

    public ZoomLayout(Context context) {
        this(context, null);
    }

    public ZoomLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMaxScale(float maxScale) {
        if (maxScale >= 1) mMaxScale = maxScale;
    }

    public float getScale() {
        return mScale;
    }

    /**
     * Back to scale 1 with no offset.
     */
    public void reset() {
        mScale = 1f;
        mZooming = false;
        View child = getChildAt(0);
        if (child != null) {
            // The pivot is put back at the top-left, the same pivot onTouchEvent uses, so a later
            // pinch starts from matching geometry.
            child.setPivotX(0);
            child.setPivotY(0);
            child.setScaleX(1f);
            child.setScaleY(1f);
            child.setTranslationX(0);
            child.setTranslationY(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Two or more pointers means a pinch; intercepting sends the rest of the gesture to
        // onTouchEvent instead of the child.
        if (ev.getPointerCount() >= 2) {
            startZoom(ev);
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View child = getChildAt(0);
        if (child == null) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // An extra finger restarts the baseline from the current scale, so the scale does
                // not jump.
                if (event.getPointerCount() >= 2) startZoom(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mZooming || event.getPointerCount() < 2 || mStartDistance <= 0) return mZooming;
                // Example: spacing grew from 200 to 400 px with a starting scale of 1, so 1 × 400
                // / 200 = 2, then held within 1..mMaxScale; the mStartDistance check above avoids
                // dividing by zero.
                float scale = Math.max(1f, Math.min(mMaxScale, mStartScale * spacing(event) / mStartDistance));
                float midX = (event.getX(0) + event.getX(1)) / 2;
                float midY = (event.getY(0) + event.getY(1)) / 2;
                child.setPivotX(0);
                child.setPivotY(0);
                // Scaling about the fingers' midpoint, then following the midpoint's movement.
                float factor = scale / mScale;
                // With pivot 0, a child point x shows at t + scale·x, so keeping the point under
                // the midpoint fixed gives mid − (mid − t)·factor. Example: t = 0, mid = 500,
                // scale 1 to 2 gives −500, then the midpoint's drift since the last move is added.
                float tx = midX - (midX - child.getTranslationX()) * factor + (midX - mLastMidX);
                float ty = midY - (midY - child.getTranslationY()) * factor + (midY - mLastMidY);
                mScale = scale;
                child.setScaleX(scale);
                child.setScaleY(scale);
                child.setTranslationX(clampTranslation(tx, child.getWidth(), getWidth(), scale));
                child.setTranslationY(clampTranslation(ty, child.getHeight(), getHeight(), scale));
                mLastMidX = midX;
                mLastMidY = midY;
                return true;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The count still includes the finger going up, so lifting one of exactly two
                // fingers ends the zoom, while with three it continues.
                if (event.getPointerCount() <= 2) mZooming = false;
                return true;
            default:
                return mZooming || super.onTouchEvent(event);
        }
    }

    private void startZoom(MotionEvent event) {
        mZooming = true;
        mStartDistance = spacing(event);
        mStartScale = mScale;
        mLastMidX = (event.getX(0) + event.getX(1)) / 2;
        mLastMidY = (event.getY(0) + event.getY(1)) / 2;
    }

    /**
     * Keeps the scaled child covering the container where it is larger than it.
     */
    private static float clampTranslation(float translation, int childSize, int parentSize, float scale) {
        // Example: a 1000 px child in a 1000 px parent at scale 2 gives 2000, so translation is
        // held in −1000..0; an 800 px child at scale 1 is held in 0..200.
        float scaled = childSize * scale;
        if (scaled <= parentSize) return Math.max(0, Math.min(parentSize - scaled, translation));
        return Math.max(parentSize - scaled, Math.min(0, translation));
    }

    private static float spacing(MotionEvent event) {
        if (event.getPointerCount() < 2) return 0;
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
