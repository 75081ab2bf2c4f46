package com.pelnotor.xh_handwriting;

import android.view.MotionEvent;

/**
 * Receives every touch event the handwriting core view takes, before it is handled.
 */
public interface MotionEventCallback {
    void onMotionEvent(MotionEvent event);
}
