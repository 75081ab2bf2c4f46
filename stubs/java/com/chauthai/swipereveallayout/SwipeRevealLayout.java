// Stand-in for SwipeRevealLayout (com.chauthai.swipereveallayout, no registry serves it): a row
// whose main view slides aside to reveal a menu behind it. Only the right drag edge is built: the
// first child (the menu) sits at the right edge, the second (the main view) covers the row and
// is dragged to the left to show the menu.
package com.chauthai.swipereveallayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SwipeRevealLayout extends ViewGroup {

    /** Told when the row has come to rest open or closed after a drag or open()/close(). */
    interface SwipeListener {
        /**
         * The library's public listener also has an onSlide callback that reports drag progress;
         * this one has only the two rest states.
         */
        void onOpened(SwipeRevealLayout view);

        void onClosed(SwipeRevealLayout view);
    }

    private static final int ANIMATION_MILLIS = 200;

    private final int touchSlop;
    private SwipeListener swipeListener;
    private ValueAnimator animator;
    private boolean lockDrag;
    private boolean dragging;
    private boolean opened;
    private float downX;
    private float downY;
    private float lastX;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** With true, the row cannot be dragged open or shut by the user. */
    public void setLockDrag(boolean lock) {
        this.lockDrag = lock;
    }

    public boolean isOpened() {
        return opened;
    }

    public void open(boolean animation) {
        moveTo(-menuWidth(), animation);
    }

    public void close(boolean animation) {
        moveTo(0, animation);
    }

    void setSwipeListener(SwipeListener listener) {
        this.swipeListener = listener;
    }

    private View menuView() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    private View mainView() {
        return getChildCount() > 1 ? getChildAt(1) : getChildCount() == 1 ? getChildAt(0) : null;
    }

    private int menuWidth() {
        View menu = menuView();
        return menu == null ? 0 : menu.getWidth();
    }

    private float offset() {
        View main = mainView();
        return main == null ? 0f : main.getTranslationX();
    }

    private void setOffset(float x) {
        View main = mainView();
        if (main != null) {
            main.setTranslationX(Math.max(-menuWidth(), Math.min(0f, x)));
        }
    }

    private void moveTo(final float target, boolean animation) {
        if (animator != null) {
            animator.cancel();
        }
        final boolean open = target < 0f;
        if (!animation || !isLaidOut()) {
            setOffset(target);
            settle(open);
            return;
        }
        animator = ValueAnimator.ofFloat(offset(), target);
        animator.setDuration(ANIMATION_MILLIS);
        animator.addUpdateListener(a -> setOffset((float) a.getAnimatedValue()));
        animator.start();
        // The opened flag and the listener change as soon as the animation starts, not when it
        // ends; the library reports opened or closed once the row has settled.
        settle(open);
    }

    private void settle(boolean open) {
        boolean changed = opened != open;
        opened = open;
        if (changed && swipeListener != null) {
            if (open) {
                swipeListener.onOpened(this);
            } else {
                swipeListener.onClosed(this);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View main = mainView();
        View menu = menuView();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        if (main != null) {
            measureChild(main, widthMeasureSpec, heightMeasureSpec);
            height = main.getMeasuredHeight();
        }
        height = resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        if (menu != null) {
            // The menu is as high as the row.
            int menuHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
            menu.measure(getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(),
                            menu.getLayoutParams().width),
                    MeasureSpec.makeMeasureSpec(menuHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int right = r - l - getPaddingRight();
        int top = getPaddingTop();
        View menu = menuView();
        if (menu != null) {
            menu.layout(right - menu.getMeasuredWidth(), top, right, top + menu.getMeasuredHeight());
        }
        View main = mainView();
        if (main != null) {
            main.layout(getPaddingLeft(), top, getPaddingLeft() + main.getMeasuredWidth(), top + main.getMeasuredHeight());
            if (animator == null || !animator.isRunning()) {
                setOffset(opened ? -menuWidth() : 0f);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (lockDrag || menuView() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    lastX = ev.getX();
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lockDrag || menuView() == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    if (animator != null) {
                        animator.cancel();
                    }
                    setOffset(offset() + ev.getX() - lastX);
                }
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // Past half the menu it snaps open, otherwise shut.
                    if (-offset() > menuWidth() / 2f) {
                        open(true);
                    } else {
                        close(true);
                    }
                }
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
