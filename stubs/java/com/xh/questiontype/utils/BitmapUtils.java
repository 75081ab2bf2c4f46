// Stand-in for the maker's question-type library (com.xh.questiontype), not to be had here: bitmap
// helpers.
package com.xh.questiontype.utils;

import android.graphics.Bitmap;

public class BitmapUtils {

    /**
     * A copy scaled by scaleX and scaleY (at least 1 px each way); null gives null.
     */
    public static Bitmap scaleBitmap(Bitmap src, float scaleX, float scaleY) {
        if (src == null) {
            return null;
        }
        int width = Math.max(1, Math.round(src.getWidth() * scaleX));
        int height = Math.max(1, Math.round(src.getHeight() * scaleY));
        return Bitmap.createScaledBitmap(src, width, height, true);
    }
}
