package com.xh.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view whose size does not follow the system font scale: a size given in sp is drawn as if
 * the scale were 1, so the tablet layouts keep their proportions.
 */
public class FontTextView extends AppCompatTextView {

    public FontTextView(Context context) {
        this(context, null);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textSize}, defStyleAttr, 0);
        TypedValue value = a.peekValue(0);
        if (value != null && value.type == TypedValue.TYPE_DIMENSION
                && value.getComplexUnit() == TypedValue.COMPLEX_UNIT_SP) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TypedValue.complexToFloat(value.data));
        }
        a.recycle();
    }

    @Override
    public void setTextSize(int unit, float size) {
        if (unit == TypedValue.COMPLEX_UNIT_SP) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        } else {
            super.setTextSize(unit, size);
        }
    }
}
