/*
 * Keeps the text view's alpha in step with its state: construction and every change of pressed or
 * enabled go through AlphaViewHelper.apply, which reads the new state.
 */
package com.xh.common.widget.alpha;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 透明度反馈TextView
 * Shows its state through its alpha: faded while disabled, dimmed while pressed.
 */
public class AlphaTextView extends AppCompatTextView {

    public AlphaTextView(Context context) {
        this(context, null);
    }

    public AlphaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Applied here so a disabled state set from XML shows from the start.
        AlphaViewHelper.apply(this);
    }

    @Override
    public void setPressed(boolean pressed) {
        // super runs first so apply reads the new state.
        super.setPressed(pressed);
        AlphaViewHelper.apply(this);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        AlphaViewHelper.apply(this);
    }
}
