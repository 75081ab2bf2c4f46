package com.xh.handwritingtool.listener;

/**
 * Callbacks of the rubber popup
 */
public interface IRubberStateListener {
    void onClearAll();

    void onRubberPopupWindowShowStateChange(boolean isShow);
}
