// Stand-in for the maker's UI helper library (com.xh.view), not to be had here: an alert dialog
// with a message and negative/positive buttons. A button calls the listener with the dialog; the
// listener decides whether to dismiss it. (No dialog here offers the report action.)
package com.xh.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xh.view.util.DisplayUtil;

public class XHAlertDialog extends Dialog {

    public interface DialogActionListener {
        void onPositiveAction(Dialog dialog);

        void onNegativeAction(Dialog dialog);

        void onReportAction(Dialog dialog);
    }

    private CharSequence message;
    private CharSequence negativeText;
    private CharSequence positiveText;
    private DialogActionListener listener;

    public XHAlertDialog(Context context) {
        super(context);
    }

    public XHAlertDialog setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public XHAlertDialog setNegativeText(CharSequence text) {
        this.negativeText = text;
        return this;
    }

    public XHAlertDialog setPositiveText(CharSequence text) {
        this.positiveText = text;
        return this;
    }

    public XHAlertDialog setDialogActionListener(DialogActionListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        int padding = DisplayUtil.dp2px(context, 24f);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding / 2);
        root.setMinimumWidth(DisplayUtil.dp2px(context, 320f));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(DisplayUtil.dp2px(context, 8f));
        root.setBackground(background);

        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        messageView.setTextColor(0xFF444444);
        messageView.setGravity(Gravity.CENTER);
        root.addView(messageView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.CENTER);
        buttons.setPadding(0, padding / 2, 0, 0);
        addButton(buttons, negativeText, v -> {
            if (listener != null) {
                listener.onNegativeAction(this);
            }
        });
        addButton(buttons, positiveText, v -> {
            if (listener != null) {
                listener.onPositiveAction(this);
            }
        });
        root.addView(buttons);
        setContentView(root);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    private static void addButton(LinearLayout parent, CharSequence text, View.OnClickListener onClick) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Button button = new Button(parent.getContext());
        button.setText(text);
        button.setAllCaps(false);
        button.setOnClickListener(onClick);
        parent.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
    }
}
