/*
 * Builds a rounded white confirmation dialog entirely in code: a bold title, a grey message and a
 * hairline, then a row of two equal-width buttons split by a thin divider. The entry point,
 * showDeleteStyleDialog, creates it with a grey "取消" and a red "删除" and shows it at once. Each
 * button dismisses the dialog and then calls onCancel or onConfirm on the callback, if one was
 * given.
 */
package com.xh.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

/**
 * 通用提示对话框
 * A title, a message and two buttons. The delete style shows "取消" and a red "删除".
 */
public class CommonDialog extends Dialog {

    /**
     * May be null; both buttons check for this before calling it.
     */
    private final DialogCallback callback;

    private CommonDialog(Context context, String title, String content, String cancelText,
                         String confirmText, int confirmColor, DialogCallback callback) {
        super(context);
        this.callback = callback;
        // The feature must be requested before setContentView, because Android rejects a feature
        // request once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(buildContent(context, title, content, cancelText, confirmText, confirmColor));
        Window window = getWindow();
        if (window != null) {
            // A transparent window background lets only the rounded white drawable show, instead
            // of the default dialog frame around it.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /** Asks to confirm a deletion; the callback's onConfirm() runs when "删除" is tapped. */
    public static CommonDialog showDeleteStyleDialog(FragmentActivity activity, String title, String content,
                                                     DialogCallback callback) {
        // The activity is the dialog's context, so the dialog is shown in that activity's window.
        CommonDialog dialog = new CommonDialog(activity, title, content, "取消", "删除",
                Color.parseColor("#FFF25C5C"), callback);
        dialog.show();
        return dialog;
    }

    private View buildContent(Context context, String title, String content, String cancelText,
                              String confirmText, int confirmColor) {
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // The root is at least 480 dp wide; at density 1.5 that is 720 px.
        root.setMinimumWidth((int) (480 * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(16 * density);
        root.setBackground(background);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(Color.parseColor("#CC000000"));
        titleView.setPadding(0, (int) (32 * density), 0, 0);
        root.addView(titleView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView contentView = new TextView(context);
        contentView.setText(content);
        contentView.setGravity(Gravity.CENTER);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        contentView.setTextColor(Color.parseColor("#99000000"));
        int padding = (int) (32 * density);
        contentView.setPadding(padding, (int) (24 * density), padding, padding);
        root.addView(contentView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#1A000000"));
        // The line is (int) density pixels tall; density 1.5 gives 1 px, and density 3 gives 3 px.
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) density));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        int buttonHeight = (int) (72 * density);
        TextView cancel = createButton(context, cancelText, Color.parseColor("#99000000"));
        // dismiss runs before the callback, so the dialog is already closing when onCancel runs.
        cancel.setOnClickListener(v -> {
            dismiss();
            if (callback != null) {
                callback.onCancel();
            }
        });
        // Both buttons have width 0 and weight 1, so each takes half of the row that is left
        // beside the divider.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, buttonHeight, 1f));
        View divider = new View(context);
        divider.setBackgroundColor(Color.parseColor("#1A000000"));
        buttons.addView(divider, new LinearLayout.LayoutParams((int) density, buttonHeight));
        TextView confirm = createButton(context, confirmText, confirmColor);
        // The confirm button follows the same order: it dismisses first and then calls onConfirm.
        confirm.setOnClickListener(v -> {
            dismiss();
            if (callback != null) {
                callback.onConfirm();
            }
        });
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, buttonHeight, 1f));
        root.addView(buttons, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    /**
     * Gives plain centred 22 sp text in the given colour; the caller sets the click listener and
     * the layout size.
     */
    static TextView createButton(Context context, String text, int color) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        button.setTextColor(color);
        return button;
    }
}
