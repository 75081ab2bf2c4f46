/*
 * Builds the dialog's views in code from the fields the chained setters filled, so every setter
 * has to be called before onCreateView runs. A white rounded panel at least 360dp wide stacks the
 * optional title, the content, a one-pixel divider and a 50dp button row. The cancel button is
 * left out when hideCancel is set, and each button closes the dialog before calling its own
 * listener, if any.
 */
package com.xh.android.dialog;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xh.android.base.BaseDialogFragment;

import butterknife.Unbinder;

/**
 * Message dialog with a title, a text and cancel/confirm buttons, set up by chained setters
 * before it is shown. Either button closes the dialog; confirm then calls its listener.
 */
public class AlertDialogFragment extends BaseDialogFragment {

    public interface OnClickListener {
        void onClick();
    }

    private String title;
    private String content;
    /**
     * Default button labels, kept unless the setters replace them.
     */
    private String confirmText = "确定";
    private String cancelText = "取消";
    /**
     * When set, the confirm button takes the whole button row alone.
     */
    private boolean hideCancel;
    private OnClickListener onConfirmClickListener;
    private OnClickListener onCancelClickListener;

    public AlertDialogFragment setTitle(String title) {
        this.title = title;
        return this;
    }

    public AlertDialogFragment setContent(String content) {
        this.content = content;
        return this;
    }

    public AlertDialogFragment setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    public AlertDialogFragment setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public AlertDialogFragment setHideCancel(boolean hideCancel) {
        this.hideCancel = hideCancel;
        return this;
    }

    public AlertDialogFragment setOnConfirmClickListener(OnClickListener listener) {
        this.onConfirmClickListener = listener;
        return this;
    }

    public AlertDialogFragment setOnCancelClickListener(OnClickListener listener) {
        this.onCancelClickListener = listener;
        return this;
    }

    // The view is built in code, see onCreateView.
    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window background is cleared so only the rounded white panel shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        context = getContext();

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // Keeps the panel at least 360dp wide even for short text; at density 2 that is 720
        // pixels.
        root.setMinimumWidth(dp(360));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(8));
        root.setBackground(bg);

        // A null or empty title leaves out the title row, while the content row is always added.
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = text(title, 18, Color.parseColor("#333333"));
            // The title has no bottom padding; the content's 16dp top padding makes the gap
            // between them.
            titleView.setPadding(dp(20), dp(20), dp(20), 0);
            root.addView(titleView);
        }
        TextView contentView = text(content, 16, Color.parseColor("#666666"));
        contentView.setPadding(dp(20), dp(16), dp(20), dp(20));
        root.addView(contentView);

        View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#EEEEEE"));
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(50)));
        if (!hideCancel) {
            TextView cancel = text(cancelText, 16, Color.parseColor("#999999"));
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing comes first, then the listener runs.
                    dismissDialog();
                    if (onCancelClickListener != null) onCancelClickListener.onClick();
                }
            });
            // Both buttons get width 0 and weight 1, so two buttons split the row evenly and a
            // lone confirm fills it.
            buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        TextView confirm = text(confirmText, 16, Color.parseColor("#3684F7"));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                if (onConfirmClickListener != null) onConfirmClickListener.onClick();
            }
        });
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        // rootView and unbinder are the base class's fields; with no ButterKnife binding on a view
        // built in code, the empty Unbinder is set.
        rootView = root;
        unbinder = Unbinder.EMPTY;
        return rootView;
    }

    private TextView text(String value, int sp, int color) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private int dp(float value) {
        // The pixel value is truncated to an int: 8dp at density 1.5 is 12, and 0.5dp at density
        // 1.5 is 0.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
