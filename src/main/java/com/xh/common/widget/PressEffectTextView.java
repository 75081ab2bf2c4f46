/*
 * Drops the text view to the same pressed opacity as PressEffectImageView and restores full
 * opacity on release.
 */
package com.xh.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 按压效果TextView
 * Dims while pressed.
 */
public class PressEffectTextView extends AppCompatTextView {

    public PressEffectTextView(Context context) {
        this(context, null);
    }

    public PressEffectTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Any alpha set by a caller is replaced on each press change.
        setAlpha(pressed ? PressEffectImageView.PRESSED_ALPHA : 1f);
    }
}
