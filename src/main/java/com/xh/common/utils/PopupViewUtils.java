/*
 * Builds pop-ups in code, with no layout files: a vertical menu made from MORE_MENU_ITEMS and a
 * one-text tip. Both go through createPopup for the window. They also share the text and roundRect
 * helpers, which give white text on a rounded dark background. dp turns sizes into pixels for the
 * screen's density.
 */
package com.xh.common.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Small pop-ups anchored under a view; a tap outside closes them.
 */
public class PopupViewUtils {
    /**
     * The question's more menu.
     */
    public static final String[] MORE_MENU_ITEMS = {"报错"};

    public interface OnMenuItemClickListener {
        /**
         * position is the index into MORE_MENU_ITEMS and item is its text.
         */
        void onItemClick(View view, int position, String item);
    }

    private PopupViewUtils() {
    }

    /**
     * The question's more menu under anchor; a tap on an item closes the menu and reports it.
     */
    public static PopupWindow showMoreMenu(Context context, View anchor, final OnMenuItemClickListener listener) {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackground(roundRect(Color.parseColor("#333333"), dp(context, 6)));
        final PopupWindow popup = createPopup(list);
        for (int i = 0; i < MORE_MENU_ITEMS.length; i++) {
            // Final copies, so each row's click handler reports its own index and text.
            final int position = i;
            final String item = MORE_MENU_ITEMS[i];
            TextView row = text(context, item, 15);
            row.setPadding(dp(context, 24), dp(context, 10), dp(context, 24), dp(context, 10));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu closes before the listener runs, and also when no listener is
                    // given.
                    popup.dismiss();
                    if (listener != null) listener.onItemClick(v, position, item);
                }
            });
            list.addView(row);
        }
        // Gravity.END lines the menu up with the anchor's end edge instead of its start.
        popup.showAsDropDown(anchor, 0, 0, Gravity.END);
        return popup;
    }

    /**
     * A short explanation in a dark bubble under anchor.
     */
    public static PopupWindow showTip(Context context, View anchor, String tip) {
        TextView text = text(context, tip, 14);
        int padding = dp(context, 12);
        text.setPadding(padding, padding, padding, padding);
        text.setGravity(Gravity.START);
        text.setBackground(roundRect(Color.parseColor("#CC000000"), dp(context, 6)));
        PopupWindow popup = createPopup(text);
        // Placed just below the anchor, lined up with its start edge.
        popup.showAsDropDown(anchor);
        return popup;
    }

    private static PopupWindow createPopup(View content) {
        // true makes the window focusable, so it takes touches and the back key while shown.
        PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        // PopupWindow needs a background drawable for outside taps to close it on older platform
        // versions.
        popup.setBackgroundDrawable(new GradientDrawable());
        return popup;
    }

    private static TextView text(Context context, String value, int sp) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private static GradientDrawable roundRect(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    private static int dp(Context context, float value) {
        // applyDimension returns a float that the cast truncates: 6 dp at density 2.75 is 16.5,
        // giving 16.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
