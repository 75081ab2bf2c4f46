/*
 * Makes a TextView's text selectable with a custom selection action-mode callback without losing
 * its existing movement method, and sends a broadcast whose action is read from a string resource.
 */
package com.xh.dict.mutual;

import android.content.Context;
import android.content.Intent;
import android.text.method.MovementMethod;
import android.widget.TextView;

public class CustomSelectionUtils {

    /**
     * 设置自定义 action 控制器
     */
    public static void setActionModelCallBack(final TextView textView) {
        // A null view is ignored, so callers need no check.
        if (textView == null) {
            return;
        }
        // Saved before setTextIsSelectable runs so it can be put back afterwards.
        MovementMethod movementMethod = textView.getMovementMethod();
        textView.setTextIsSelectable(true);
        textView.setCustomSelectionActionModeCallback(new SimpleActionModeCallBack(textView, textView.getContext()));
        // setTextIsSelectable replaces the movement method, so restore the original one
        if (movementMethod != null) {
            textView.setMovementMethod(movementMethod);
        }
    }


    public static void sendCancelBrodCastReceiver(Context context){
        // The action is resolved from resources on each call, and the broadcast carries no extras.
        String mutual_dict_auto_switch_page_receiver_action = context.getResources().getString(R.string.mutual_dict_auto_switch_page_receiver_action);
        Intent intent = new Intent(mutual_dict_auto_switch_page_receiver_action);
        context.sendBroadcast(intent);
    }

}
