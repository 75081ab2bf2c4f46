/*
 * Keeps one-line text inside its width. The text size is lowered one pixel at a time from
 * baseTextSize, the size last requested, down to half of it. adjust runs whenever the text, the
 * width or the requested size changes, and it always measures again from baseTextSize. As a
 * result, text that gets shorter, or a view that gets wider, lets the size grow back.
 */
package com.xh.android.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Single-line text view that shrinks its text until it fits the width, down to half of the size
 * it was given. Multi-line text is left at its size.
 */
public class FontAdjustTextView extends AppCompatTextView {
    private static final float MIN_RATIO = 0.5f;
    private float baseTextSize;
    private boolean adjusting;

    public FontAdjustTextView(Context context) {
        this(context, null);
    }

    public FontAdjustTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public FontAdjustTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Takes the size from XML or the style as the size to shrink from.
        baseTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // While adjusting is set, a call here does not change baseTextSize.
        if (!adjusting) {
            baseTextSize = getTextSize();
            adjust(getWidth());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) adjust(w);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        adjust(getWidth());
    }

    private void adjust(int width) {
        // Views that are not limited to exactly one line keep whatever size they have.
        if (baseTextSize <= 0 || getMaxLines() != 1) return;
        int available = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // Before layout the width is 0, so nothing is done here; onSizeChanged runs adjust again
        // once the width is known.
        if (available <= 0) return;
        CharSequence text = getText();
        float size = baseTextSize;
        if (!TextUtils.isEmpty(text)) {
            Paint paint = new Paint(getPaint());
            float min = baseTextSize * MIN_RATIO;
            paint.setTextSize(size);
            // The loop stops at the first size that fits, or at min. With a base of 40 px, the
            // floor is 20 px. Text that is still too wide at 20 px stays at 20 px and overflows.
            while (size > min && paint.measureText(text, 0, text.length()) > available) {
                size = Math.max(min, size - 1);
                paint.setTextSize(size);
            }
        }
        // The size is set only when it differs, so a pass that finds the same size does not
        // trigger another layout.
        if (size != getTextSize()) {
            adjusting = true;
            // getTextSize returns pixels, so the result is set in COMPLEX_UNIT_PX.
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            adjusting = false;
        }
    }
}
