package com.pelnotor.xh_handwriting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Scroll view holding a handwriting view
 * <p>A single pointer that may write is left to the handwriting view inside; the content scrolls
 * with two fingers, or with one finger where fingers do not write.
 */
public class HandScrollView extends ScrollView {

    public HandScrollView(Context context) {
        super(context);
    }

    public HandScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HandScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean isWritingTouch(MotionEvent ev) {
        return ev.getPointerCount() < 2 && HandWritingViewHelper.canOperate(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isWritingTouch(ev)) return false;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A writing touch that reaches the scroll view landed outside the handwriting view; it
        // does not scroll either.
        if (isWritingTouch(ev) && ev.getActionMasked() != MotionEvent.ACTION_UP
                && ev.getActionMasked() != MotionEvent.ACTION_CANCEL) {
            return false;
        }
        return super.onTouchEvent(ev);
    }
}
