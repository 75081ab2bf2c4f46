package com.xh.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 题目ViewPager
 * A ViewPager for pages with zoomable or multi-touch content: a touch stream that ViewPager
 * cannot follow (a pointer index out of range after a multi-touch gesture) is dropped instead of
 * crashing the page.
 */
public class XhViewPager extends ViewPager {

    public XhViewPager(Context context) {
        super(context);
    }

    public XhViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
