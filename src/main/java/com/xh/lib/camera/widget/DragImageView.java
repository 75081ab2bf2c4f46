/*
 * Lets the user drag an image around its parent while a short tap still goes through normal click
 * handling. On down, onTouchEvent records the raw touch point and the view's position. Once the
 * finger passes the touch slop, the view moves by the finger's offset and is kept inside the
 * parent's cached size, which measureParent fills and onLayout and resetDimension refresh.
 */
package com.xh.lib.camera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Draggable image: dragged within its parent and left where released; a tap is still a click
 */
public class DragImageView extends AppCompatImageView {

    /**
     * This is the cached parent size, and 0 means not yet measured, in which case clamp leaves
     * positions unbounded.
     */
    private int mParentWidth;
    private int mParentHeight;
    private float mDownRawX, mDownRawY, mStartX, mStartY;
    private boolean mDragging;
    private final int mTouchSlop;

    public DragImageView(Context context) {
        this(context, null);
    }

    public DragImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Forgets the parent's size, e.g. after a rotation, and brings the view back inside it.
     */
    public void resetDimension() {
        mParentWidth = 0;
        mParentHeight = 0;
        // The work is posted so the parent has been laid out at its new size before that size is
        // read and the view is clamped into it.
        post(() -> {
            measureParent();
            setX(clamp(getX(), mParentWidth - getWidth()));
            setY(clamp(getY(), mParentHeight - getHeight()));
        });
    }

    private void measureParent() {
        if (getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) getParent();
            mParentWidth = parent.getWidth();
            mParentHeight = parent.getHeight();
        }
    }

    private static float clamp(float value, float max) {
        // A limit of zero or less (parent unknown, or no larger than the view) leaves the value as
        // it is; otherwise, with max 600, a value of 700 gives 600 and a value of -20 gives 0.
        if (max <= 0) return value;
        return Math.max(0, Math.min(max, value));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mParentWidth == 0 || mParentHeight == 0) measureParent();
                mDownRawX = event.getRawX();
                mDownRawY = event.getRawY();
                mStartX = getX();
                mStartY = getY();
                mDragging = false;
                // The down is passed on so the pressed state and click detection start as for a
                // plain image, and returning true keeps the rest of the gesture coming here.
                super.onTouchEvent(event);
                return true;
            case MotionEvent.ACTION_MOVE: {
                // Raw screen coordinates are used because the view moves under the finger, which
                // would shift view-relative ones.
                float dx = event.getRawX() - mDownRawX;
                float dy = event.getRawY() - mDownRawY;
                if (!mDragging && Math.hypot(dx, dy) > mTouchSlop) mDragging = true;
                if (mDragging) {
                    setX(clamp(mStartX + dx, mParentWidth - getWidth()));
                    setY(clamp(mStartY + dy, mParentHeight - getHeight()));
                    return true;
                }
                return super.onTouchEvent(event);
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // Clearing the pressed state and consuming the up means a drag never ends in a
                    // click.
                    setPressed(false);
                    return true;
                }
                return super.onTouchEvent(event);
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View parent = getParent() instanceof View ? (View) getParent() : null;
        // The parent is re-read only when its size differs from the cache, so bounds follow a
        // resized parent.
        if (parent != null && (mParentWidth != parent.getWidth() || mParentHeight != parent.getHeight())) {
            measureParent();
        }
    }
}
