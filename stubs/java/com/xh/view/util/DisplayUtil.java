// Stand-in for the maker's UI helper library (com.xh.view), not to be had here: unit conversion.
package com.xh.view.util;

import android.content.Context;

public class DisplayUtil {

    private DisplayUtil() {
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
