/*
 * Centred grey 16sp text view with a fixed "no data" message. Both constructors end in the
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
 * Shown in place of a list that has no rows.
 */
public class DefaultEmptyView extends TextView {

    public DefaultEmptyView(Context context) {
        this(context, null);
    }

    public DefaultEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.parseColor("#999999"));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // This is set after super, so it replaces any text given in XML.
        setText("暂无数据");
    }
}
