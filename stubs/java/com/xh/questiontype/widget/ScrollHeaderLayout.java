// Stand-in for the maker's question-type library (com.xh.questiontype), not to be had here: a
// vertical layout whose first child is a header and whose last child is the content. The content
// is as tall as the layout; dragging up first slides the header out of sight, then leaves the
// drag to the content; dragging down brings the header back once the content is at its top.
package com.xh.questiontype.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class ScrollHeaderLayout extends LinearLayout {

    private final int mTouchSlop;
    private float mDownY;
    private float mLastY;
    private boolean mDragging;

    public ScrollHeaderLayout(Context context) {
        this(context, null);
    }

    public ScrollHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() < 2 || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            return;
        }
        // the content fills the layout once the header is out of sight
        View content = getChildAt(getChildCount() - 1);
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        measureChild(content, widthMeasureSpec, MeasureSpec.makeMeasureSpec(Math.max(0, height), MeasureSpec.EXACTLY));
    }

    private int headerHeight() {
        return getChildCount() < 2 ? 0 : getChildAt(0).getMeasuredHeight();
    }

    private boolean contentAtTop() {
        return !getChildAt(getChildCount() - 1).canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getChildCount() < 2) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (Math.abs(dy) > mTouchSlop) {
                    boolean up = dy < 0;
                    mDragging = up ? getScrollY() < headerHeight() : getScrollY() > 0 && contentAtTop();
                    mLastY = ev.getY();
                }
                break;
            default:
                mDragging = false;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                return getChildCount() >= 2;
            case MotionEvent.ACTION_MOVE:
                int target = Math.round(getScrollY() + mLastY - ev.getY());
                scrollTo(0, Math.max(0, Math.min(headerHeight(), target)));
                mLastY = ev.getY();
                return true;
            default:
                mDragging = false;
                return true;
        }
    }
}
