// Stand-in for the device platform's control dialog (com.zalnerex.service.control), not to be had
// here: a message with a confirm and an exit button, built in code.
package com.zalnerex.service.control;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ControlDialog extends Dialog {

    public interface ControlCallBack {
        void onSure();

        void onExit();
    }

    private final TextView messageView;
    private final Button sureButton;
    private final Button exitButton;

    public ControlDialog(Context context, String message, ControlCallBack callBack) {
        super(context);
        setCancelable(false);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);

        messageView = new TextView(context);
        messageView.setText(message);
        root.addView(messageView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.CENTER);
        exitButton = new Button(context);
        exitButton.setText("退出");
        sureButton = new Button(context);
        sureButton.setText("确定");
        buttons.addView(exitButton);
        buttons.addView(sureButton);
        root.addView(buttons);
        setContentView(root);

        sureButton.setOnClickListener(v -> {
            dismiss();
            if (callBack != null) {
                callBack.onSure();
            }
        });
        exitButton.setOnClickListener(v -> {
            dismiss();
            if (callBack != null) {
                callBack.onExit();
            }
        });
    }

    public TextView getMessageView() {
        return messageView;
    }

    public Button getSureButton() {
        return sureButton;
    }

    public Button getExitButton() {
        return exitButton;
    }
}
