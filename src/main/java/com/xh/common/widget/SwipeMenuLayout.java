/*
 * Turns a row of views into a swipe-to-reveal item. onMeasure sizes the content and adds the menu
 * widths into menuWidth, and onLayout parks the menu just past the right edge. The horizontal
 * scroll offset, kept between 0 and menuWidth, decides how much of the menu shows.
 * onInterceptTouchEvent takes over once a horizontal drag begins, and onTouchEvent follows the
 * finger and on release picks open or closed. smoothScrollTo starts an OverScroller animation that
 * computeScroll plays frame by frame, and the static openedMenu, shared by every instance, lets at
 * most one stay open.
 */
package com.xh.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

/**
 * 侧滑菜单布局
 * The first child is the content and fills the width; the other children are menu buttons laid
 * out in a row to the right of it. Dragging the content to the left reveals the menu; on release
 * it snaps open or shut. Opening one menu closes the one opened before. With
 * setHasMenu(false) it does not slide.
 */
public class SwipeMenuLayout extends ViewGroup {

    /**
     * The layout currently open or opening. Only smoothOpen sets it, and it is cleared when that
     * same layout closes, turns its menu off or leaves the window.
     */
    private static SwipeMenuLayout openedMenu;

    /**
     * Distance in pixels the finger must move before a drag counts, scaled for the screen density.
     */
    private final int touchSlop;
    /**
     * Pixels per second; the release rule uses four times this as its fling threshold.
     */
    private final int minFlingVelocity;
    private final OverScroller scroller;
    /**
     * Obtained on the first handled touch and recycled on up or cancel, so it exists only during a
     * gesture.
     */
    private VelocityTracker velocityTracker;
    private boolean hasMenu = true;
    /**
     * Set once a horizontal move passes touchSlop, either in onInterceptTouchEvent or in
     * onTouchEvent; only then do moves scroll and releases snap.
     */
    private boolean dragging;
    private float downX;
    private float downY;
    private float lastX;
    /**
     * Recomputed on each measure; it is the scroll offset when fully open, and 0 turns off all
     * touch handling.
     */
    private int menuWidth;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        scroller = new OverScroller(context);
    }

    /** Turns the menu on or off; turning it off closes it at once. */
    public void setHasMenu(boolean hasMenu) {
        this.hasMenu = hasMenu;
        if (!hasMenu) {
            // Stopping the animation first keeps computeScroll from moving the view again after
            // the jump to 0.
            scroller.abortAnimation();
            scrollTo(0, 0);
            if (openedMenu == this) {
                openedMenu = null;
            }
        }
    }

    private void smoothClose() {
        smoothScrollTo(0);
        // Only the currently open layout clears the shared slot, so closing an older one never
        // forgets the newer one.
        if (openedMenu == this) {
            openedMenu = null;
        }
    }

    private void smoothOpen() {
        if (openedMenu != null && openedMenu != this) {
            openedMenu.smoothClose();
        }
        openedMenu = this;
        smoothScrollTo(menuWidth);
    }

    private void smoothScrollTo(int x) {
        scroller.abortAnimation();
        // Animates from the current offset over 250 ms; at scrollX 80 heading for a menuWidth of
        // 180, the delta is 100.
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 250);
        // The next frame calls computeScroll, which keeps requesting frames until the scroller
        // finishes.
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int contentHeight = 0;
        menuWidth = 0;
        View content = getChildAt(0);
        if (content != null && content.getVisibility() != GONE) {
            MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
            measureChildWithMargins(content, widthMeasureSpec, 0, heightMeasureSpec, 0);
            contentHeight = content.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        int height = resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        // The menu buttons take the content's height.
        int menuHeightSpec = MeasureSpec.makeMeasureSpec(
                Math.max(0, height - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY);
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            // Each button may be at most as wide as the layout less its margins; two buttons 80
            // and 100 wide with no margins make menuWidth 180.
            int childWidthSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    lp.leftMargin + lp.rightMargin, lp.width);
            child.measure(childWidthSpec, menuHeightSpec);
            menuWidth += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // With width 400, no padding and content 400 wide, buttons of 80 and 100 land at 400–480
        // and 480–580, fully shown when scrollX reaches 180.
        int x = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int left = x + lp.leftMargin;
            child.layout(left, top + lp.topMargin, left + child.getMeasuredWidth(),
                    top + lp.topMargin + child.getMeasuredHeight());
            x = left + child.getMeasuredWidth() + lp.rightMargin;
            if (i == 0) {
                // Menu buttons start at the right edge of the layout.
                x = Math.max(x, r - l - getPaddingRight());
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!hasMenu || menuWidth == 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false on down lets the children receive it; these values are kept
                // because onTouchEvent never sees this down if it takes over later.
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                if (openedMenu != null && openedMenu != this) {
                    openedMenu.smoothClose();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // Only a mostly horizontal move past the slop is taken, so vertical scrolling
                // stays with the children and the parent.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    dragging = true;
                    lastX = ev.getX();
                    // Keeps an enclosing scrolling parent from taking the rest of the gesture;
                    // returning true sends the following events to onTouchEvent.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap on the shown content closes the menu instead of clicking it.
                if (getScrollX() > 0 && ev.getX() < getWidth() - getScrollX()) {
                    // getX is in view coordinates, so the visible content spans 0 to width minus
                    // scrollX; with width 400 and scrollX 180, an up below x 220 closes.
                    smoothClose();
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
        if (!hasMenu || menuWidth == 0) {
            return super.onTouchEvent(ev);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                // Claiming the down keeps the stream coming here when no child took it.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Unlike onInterceptTouchEvent, no vertical test is made here.
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    // Moving the finger left by 10 px raises the offset by 10, and the clamp keeps
                    // it between closed and fully shown.
                    int target = (int) (getScrollX() + lastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(menuWidth, target)), 0);
                }
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (dragging) {
                    // Opens on a fast leftward fling (negative velocity), or, unless it was a fast
                    // rightward fling, when more than half is shown. With a threshold of 200 and
                    // menuWidth 180, a still release at offset 100 opens, while 300 px/s rightward
                    // closes.
                    if (velocity < -minFlingVelocity * 4
                            || (velocity <= minFlingVelocity * 4 && getScrollX() > menuWidth / 2)) {
                        smoothOpen();
                    } else {
                        smoothClose();
                    }
                }
                // A release without a drag leaves the offset where it is.
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing the slot and resetting to closed means a reattached view starts closed and is
        // not closed later by another row.
        if (openedMenu == this) {
            openedMenu = null;
        }
        scroller.abortAnimation();
        scrollTo(0, 0);
        super.onDetachedFromWindow();
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // The content fills the width by default.
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Measure and layout cast every child's params to MarginLayoutParams; returning false here
        // makes addView convert other params through generateLayoutParams(LayoutParams).
        return p instanceof MarginLayoutParams;
    }
}
