/*
 * Reports whether a RecyclerView has scrolled vertically to the end of its content, going by the
 * view's scroll extent, offset and range.
 */
package com.xh.gqstu.review.util;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.matrix.trace.core.AppMethodBeat;

public class RecycleViewCheckUnits {

    // 判断RecyclerView是否已滑动到底部
    public static boolean isSlideToBottom(RecyclerView recyclerView) {
        AppMethodBeat.i(5327);
        // A null view counts as not at the bottom.
        if (recyclerView == null) {
            AppMethodBeat.o(5327);
            return false;
        }
        // Example: extent 800 plus offset 1200 reaches range 2000, so this returns true.
        if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()
                >= recyclerView.computeVerticalScrollRange()) {
            AppMethodBeat.o(5327);
            return true;
        }
        AppMethodBeat.o(5327);
        return false;
    }
}
