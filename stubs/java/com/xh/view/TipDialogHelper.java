// Stand-in for the maker's UI helper library (com.xh.view), not to be had here: ready-made tip
// dialogs.
package com.xh.view;

import android.content.Context;

public class TipDialogHelper {

    private TipDialogHelper() {
    }

    /** Shows a dialog without title: the message, a negative and a positive button. */
    public static XHAlertDialog showNoTitleDialog(Context context, String message, String negativeText,
                                                  String positiveText, XHAlertDialog.DialogActionListener listener) {
        XHAlertDialog dialog = new XHAlertDialog(context)
                .setMessage(message)
                .setNegativeText(negativeText)
                .setPositiveText(positiveText)
                .setDialogActionListener(listener);
        dialog.show();
        return dialog;
    }
}
