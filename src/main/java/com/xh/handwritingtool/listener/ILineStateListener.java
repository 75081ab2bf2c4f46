package com.xh.handwritingtool.listener;

import com.pelnotor.xh_handwriting.DrawType;

/**
 * Callbacks of the pen popup (line type, colour, width)
 */
public interface ILineStateListener {
    void onPenDrawTypeSelected(DrawType selectedPenType);

    /**
     * @param selectedPenColor a color value, not a resource id
     */
    void onPenColorSelected(int selectedPenColor);

    void onPenSizeSelected(float selectedPenSize);

    void onPenPopupWindowShowStateChange(boolean isShow);
}
