/*
 * Drops the view to 60% opacity while it is pressed and back to full when released.
 */
package com.xh.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 按压效果ImageView
 * Dims while pressed.
 */
public class PressEffectImageView extends AppCompatImageView {

    /**
     * Shared with PressEffectTextView so both widgets dim alike.
     */
    static final float PRESSED_ALPHA = 0.6f;

    public PressEffectImageView(Context context) {
        this(context, null);
    }

    public PressEffectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Release always restores 1, not an alpha set earlier.
        setAlpha(pressed ? PRESSED_ALPHA : 1f);
    }
}
