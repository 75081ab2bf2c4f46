/*
 * Builds the overlay once, in the constructor. A frame with a light dim holds a centred dark box,
 * and the box holds a 40dp spinner above a message line. Only setMessageText changes the view
 * afterwards, by showing or hiding that line. Every size goes through dp(), so it scales with
 * screen density.
 */
package com.xh.android.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Full-screen loading overlay: a spinner with an optional message on a dimmed background. While
 * visible it takes every touch, so the screen below cannot be used.
 */
public class DefaultLoaderLayout extends FrameLayout {
    private final TextView messageView;

    public DefaultLoaderLayout(Context context) {
        super(context);
        // Alpha 0x33 is about 20% black, which dims the screen below.
        setBackgroundColor(0x33000000);
        // Being clickable, together with onTouchEvent returning true, keeps taps from reaching the
        // views behind.
        setClickable(true);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int padding = dp(20);
        box.setPadding(padding, padding, padding, padding);
        // Alpha 0xCC is about 80% black, so the box stands out from the light dim around it.
        box.setBackgroundColor(0xCC000000);
        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        ProgressBar progressBar = new ProgressBar(context);
        box.addView(progressBar, new LinearLayout.LayoutParams(dp(40), dp(40)));

        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        messageView.setGravity(Gravity.CENTER);
        // Starts hidden, so a loader that is never given a message shows only the spinner.
        messageView.setVisibility(View.GONE);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(10);
        box.addView(messageView, lp);
    }

    /**
     * An empty message hides the text and leaves only the spinner.
     */
    public void setMessageText(String message) {
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Claims every touch, including those outside the box.
        return true;
    }

    private int dp(float value) {
        // For example, dp(20) on a screen with density 2.0 gives 40 px; any fraction is cut off by
        // the int cast.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
