/*
 * Adds a drawn clear button to the end compound-drawable slot of an EditText. A text watcher and
 * focus changes both call updateClearButton(), which shows the button only while the field is
 * focused and non-empty. onTouchEvent() treats an ACTION_UP inside the end strip as a tap on the
 * button and empties the text, which runs the watcher again and hides the button.
 */
package com.xh.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.xh.common.wrong.SimpleTextWatcher;

/**
 * 带清除按钮的输入框
 * While focused and not empty, shows a clear button at its end; tapping it empties the text.
 */
public class SuperEditText extends AppCompatEditText {

    private final Drawable clearDrawable;

    public SuperEditText(Context context) {
        this(context, null);
    }

    public SuperEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        int size = (int) (24 * context.getResources().getDisplayMetrics().density);
        clearDrawable = new ClearDrawable();
        // Bounds are set here because setCompoundDrawablesRelative() uses the drawable's existing
        // bounds, and this drawable has no intrinsic size.
        clearDrawable.setBounds(0, 0, size, size);
        addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateClearButton();
            }
        });
        updateClearButton();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearButton();
    }

    private void updateClearButton() {
        // Called from the super constructor's setText before the drawable exists.
        if (clearDrawable == null) {
            return;
        }
        boolean show = hasFocus() && getText() != null && getText().length() > 0;
        Drawable[] drawables = getCompoundDrawablesRelative();
        Drawable end = show ? clearDrawable : null;
        // Drawables are replaced only when the end slot changes, keeping the start, top and bottom
        // ones.
        if (drawables[2] != end) {
            setCompoundDrawablesRelative(drawables[0], drawables[1], end, drawables[3]);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable end = getCompoundDrawablesRelative()[2];
        if (end != null && event.getActionMasked() == MotionEvent.ACTION_UP) {
            boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            float x = event.getX();
            // The end side is the left in RTL layouts. With width 600, right padding 20 and a 48px
            // button, an LTR touch at x >= 532 counts.
            boolean onButton = rtl
                    ? x <= getPaddingLeft() + end.getBounds().width()
                    : x >= getWidth() - getPaddingRight() - end.getBounds().width();
            if (onButton) {
                setText("");
                // The ACTION_UP is consumed and not passed on to the EditText.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /** A grey circle with a white cross. */
    private static class ClearDrawable extends Drawable {
        private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        ClearDrawable() {
            circlePaint.setColor(Color.parseColor("#33000000"));
            crossPaint.setColor(Color.WHITE);
            crossPaint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float cx = b.exactCenterX();
            float cy = b.exactCenterY();
            // Radius is half the shorter side: 24dp at density 2 gives r 24, cross half-length 9.6
            // and stroke 3.84.
            float r = Math.min(b.width(), b.height()) / 2f;
            canvas.drawCircle(cx, cy, r, circlePaint);
            float d = r * 0.4f;
            crossPaint.setStrokeWidth(r * 0.16f);
            canvas.drawLine(cx - d, cy - d, cx + d, cy + d, crossPaint);
            canvas.drawLine(cx - d, cy + d, cx + d, cy - d, crossPaint);
        }

        /**
         * Alpha and colour filter go to both paints so the circle and cross change together.
         */
        @Override
        public void setAlpha(int alpha) {
            circlePaint.setAlpha(alpha);
            crossPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            circlePaint.setColorFilter(colorFilter);
            crossPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // TRANSLUCENT because the circle's colour is partly transparent and the corners are
            // left empty.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
