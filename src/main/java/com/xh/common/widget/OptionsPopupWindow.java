/*
 * Builds a vertical list of clickable text rows inside a rounded dark panel and shows it as a
 * popup. init() or initParams() must run first: they create the content view, record the checked
 * row and fill the list of row views that updateTextColors() recolours. A tap on a row makes it
 * the checked one, recolours all rows and then reports its position to the listener.
 * setBackgroundColor() also repaints a panel that is already built, and setCheckStatusColors()
 * recolours existing rows.
 */
package com.xh.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选项弹窗
 * A dark rounded menu with one 64dp row per option. Call setBackgroundColor() before init(); the
 * checked option uses the first of the check status colours, the others the second.
 */
public class OptionsPopupWindow extends PopupWindow {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private int backgroundColor = Color.parseColor("#FF333333");
    private int[] checkStatusColors = new int[]{Color.WHITE, Color.parseColor("#99FFFFFF")};
    private final List<TextView> items = new ArrayList<>();
    /**
     * -1 means no row is checked, so every row gets the unchecked colour.
     */
    private int checkedIndex = -1;
    private OnItemClickListener onItemClickListener;

    /**
     * Focusable plus outside-touchable with a non-null background drawable lets a tap outside, or
     * the back key, dismiss the window; the drawable is transparent so only the rounded panel
     * shows.
     */
    public OptionsPopupWindow() {
        super();
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
        if (getContentView() != null && getContentView().getBackground() instanceof GradientDrawable) {
            ((GradientDrawable) getContentView().getBackground()).setColor(color);
        }
    }

    /** Builds the menu as wide as its longest option; checkedIndex marks the current one. */
    public void init(Context context, List<String> options, int checkedIndex) {
        build(context, options, checkedIndex, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** Builds the menu with a fixed width in pixels and no option checked. */
    public void initParams(Context context, List<String> options, int width) {
        build(context, options, -1, width);
    }

    public int[] getCheckStatusColors() {
        return checkStatusColors;
    }

    /** {checked colour, unchecked colour} of the option texts. */
    public void setCheckStatusColors(int[] colors) {
        // Arrays shorter than two are ignored because updateTextColors() reads both index 0 and 1.
        // The array itself is kept, not copied, so later writes to it show on the next recolour.
        if (colors == null || colors.length < 2) {
            return;
        }
        this.checkStatusColors = colors;
        updateTextColors();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    private void build(Context context, List<String> options, int checkedIndex, int width) {
        float density = context.getResources().getDisplayMetrics().density;
        this.checkedIndex = checkedIndex;
        // Each call starts a new panel; rows from an earlier build are dropped from the list and
        // no longer recoloured.
        items.clear();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (8 * density);
        layout.setPadding(0, padding, 0, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);
        background.setCornerRadius(8 * density);
        layout.setBackground(background);
        if (options != null) {
            for (int i = 0; i < options.size(); i++) {
                TextView item = new TextView(context);
                item.setText(options.get(i));
                item.setGravity(Gravity.CENTER);
                item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                // With density 2, each row is 128px tall with 48px side padding, and three options
                // give a panel 3 × 128 + 2 × 16 = 416px high.
                int horizontal = (int) (24 * density);
                item.setPadding(horizontal, 0, horizontal, 0);
                final int position = i;
                // The handler does not dismiss the window; it only moves the check and notifies.
                item.setOnClickListener(v -> {
                    this.checkedIndex = position;
                    updateTextColors();
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position);
                    }
                });
                layout.addView(item, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, (int) (64 * density)));
                items.add(item);
            }
        }
        setContentView(layout);
        // WRAP_CONTENT from init() makes the window as wide as the widest row including its side
        // padding.
        setWidth(width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        updateTextColors();
    }

    private void updateTextColors() {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setTextColor(i == checkedIndex ? checkStatusColors[0] : checkStatusColors[1]);
        }
    }
}
