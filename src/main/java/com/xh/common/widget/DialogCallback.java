package com.xh.common.widget;

/**
 * 对话框按钮回调
 * Callback of {@link CommonDialog}: onConfirm() for the confirming button, onCancel() (optional)
 * for the cancelling one.
 */
public abstract class DialogCallback {

    public abstract void onConfirm();

    public void onCancel() {
    }
}
