/*
 * Builds a loading overlay in code: a parent-sized FrameLayout holding a centred dark box with a
 * spinner and an optional line of text. The overlay is added to the given parent while hidden.
 * show re-adds it if dismiss had removed it, raises it above its siblings and makes it visible.
 * dismiss hides and detaches it, so one helper can be shown and dismissed again and again.
 * setFillScreen decides whether the overlay dims the page and takes its touches, and the box stays
 * centred either way.
 */
package com.xh.gqstu.questiondetail.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中视图：在给定的父布局上盖一层转圈和提示文字。
 * attachToView adds the (hidden) overlay to the parent; show/dismiss toggle it, and dismiss takes
 * it out of the parent again.
 */
public class ProgressLoadingViewHelper {
    private final ViewGroup parent;
    private final FrameLayout overlay;
    private final LinearLayout content;
    private final TextView textView;
    private boolean fillScreen;

    /**
     * Private so the only way in is attachToView, which adds the overlay to the parent right away.
     */
    private ProgressLoadingViewHelper(ViewGroup parent) {
        this.parent = parent;
        Context context = parent.getContext();
        overlay = new FrameLayout(context);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        int padding = dp(context, 16);
        content.setPadding(padding, padding, padding, padding);
        content.addView(new ProgressBar(context), new LinearLayout.LayoutParams(dp(context, 40), dp(context, 40)));
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = dp(context, 8);
        content.addView(textView, textParams);
        // Black at alpha 0xB3 (179 of 255, about 70%), so the white text stays readable.
        content.setBackgroundColor(0xB3000000);
        overlay.addView(content, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Starts hidden with the non-full-screen look, so attaching alone shows nothing and takes
        // no touches.
        overlay.setVisibility(ViewGroup.GONE);
        applyFillScreen();
    }

    public static ProgressLoadingViewHelper attachToView(ViewGroup viewGroup) {
        ProgressLoadingViewHelper helper = new ProgressLoadingViewHelper(viewGroup);
        helper.attach();
        return helper;
    }

    private void attach() {
        // Spanning the whole parent lets the FrameLayout centre the box, whatever kind of layout
        // the parent is.
        parent.addView(overlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public ProgressLoadingViewHelper setProgressText(String text) {
        textView.setText(text);
        // Null or empty text hides the TextView, so the box shrinks to the spinner alone.
        textView.setVisibility(text == null || text.isEmpty() ? ViewGroup.GONE : ViewGroup.VISIBLE);
        return this;
    }

    /**
     * true: the overlay covers the whole parent with a dim background; false: only the centred
     * box is shown.
     */
    public ProgressLoadingViewHelper setFillScreen(boolean fillScreen) {
        this.fillScreen = fillScreen;
        applyFillScreen();
        return this;
    }

    public void show() {
        // The parent is null after dismiss, so the overlay is added again as the parent's last
        // child.
        if (overlay.getParent() == null) {
            attach();
        }
        // Moves the overlay to the end of the parent's child order, so it draws over views added
        // after it.
        overlay.bringToFront();
        overlay.setVisibility(ViewGroup.VISIBLE);
    }

    public void dismiss() {
        overlay.setVisibility(ViewGroup.GONE);
        // Removes it from whichever ViewGroup currently holds it, read from the view itself rather
        // than from the parent field.
        if (overlay.getParent() != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
    }

    private void applyFillScreen() {
        // The overlay always spans the parent so the box stays centred; only a full-screen one dims
        // the page and takes its touches.
        overlay.setBackgroundColor(fillScreen ? 0x33000000 : Color.TRANSPARENT);
        overlay.setClickable(fillScreen);
    }

    private static int dp(Context context, float dp) {
        // Scales by display density and truncates: 16dp at density 2.0 gives 32px, and at density
        // 1.33 gives 21px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
