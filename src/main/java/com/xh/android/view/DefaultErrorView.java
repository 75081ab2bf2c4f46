/*
 * Centred grey 16sp text view with a fixed load-failed message. Both constructors end in the
 * two-argument one, so a view inflated from XML gets the same look.
 */
package com.xh.android.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shown in place of a list whose loading failed.
 */
public class DefaultErrorView extends TextView {

    public DefaultErrorView(Context context) {
        this(context, null);
    }

    public DefaultErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.parseColor("#999999"));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // The message tells the user to pull down to retry. This is set after super, so it
        // replaces any text given in XML.
        setText("加载失败，下拉刷新重试");
    }
}
