/*
 * Reports the chosen graph type and each time the graph popup opens or closes.
 */
package com.xh.handwritingtool.listener;

import com.pelnotor.xh_handwriting.DrawType;

/**
 * Callbacks of the graph popup
 */
public interface IGraphStateListener {
    void onGraphDrawTypeSelected(DrawType selectedGraphType);

    void onGraphPopupWindowShowStateChange(boolean isShow);
}
