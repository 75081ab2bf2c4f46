/*
 * Grows or shrinks a handwriting view's height in steps that are whole multiples of a minimum
 * height, from one to four multiples. Both step methods share the same rules: a non-positive
 * minimum falls back to the shared default science height, the current height is mapped to a
 * level, and the new level's height is applied through resetHandWritingHeight. When a limit is
 * hit, a toast explains why and the height is left unchanged. Each method pairs AppMethodBeat.i
 * and AppMethodBeat.o with the same id on every return path.
 */
package com.telvitia.fatcory;

import android.view.ViewGroup;
import android.widget.Toast;

import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xh.questiontype.factor.QTHandWriteViewFactor;
import com.pelnotor.xh_handwriting.HandWritingView;

public class HandWriteViewFactor {

    public static void subtractWriteAreaByMinHeight(HandWritingView handWritingView, int minHeight, int strokeHeight) {
        AppMethodBeat.i(5500);
        if (minHeight <= 0) {
            minHeight = QTHandWriteViewFactor.sDefScienceHeight;
        }
        // Level 1 is already the smallest step, so shrinking stops here.
        int level = getCurrentHeightLevel(handWritingView, minHeight);
        if (level == 1) {
            Toast.makeText(handWritingView.getContext(), "已达最小高度!", Toast.LENGTH_SHORT).show();
            AppMethodBeat.o(5500);
            return;
        }
        level--;
        // Here level was at least 2 before the decrement, so the guard never clamps. Example:
        // minHeight 300 and current height 950 give level 3, which drops to 2, so the new height
        // is 600.
        int finalHeight = minHeight * (level >= 1 ? level : 1);
        // Refuses a height smaller than the existing strokes, so shrinking never cuts off written
        // content.
        if (strokeHeight > finalHeight) {
            Toast.makeText(handWritingView.getContext(), "再减,笔迹就看不完整了呦!", Toast.LENGTH_SHORT).show();
            AppMethodBeat.o(5500);
            return;
        }
        resetHandWritingHeight(handWritingView, finalHeight);
        AppMethodBeat.o(5500);
    }

    public static void addWriteArea(HandWritingView handWritingView, int minHeight) {
        AppMethodBeat.i(5502);
        if (minHeight <= 0) {
            minHeight = QTHandWriteViewFactor.sDefScienceHeight;
        }
        int level = getCurrentHeightLevel(handWritingView, minHeight);
        if (level == 4) {
            Toast.makeText(handWritingView.getContext(), "已达最大高度!", Toast.LENGTH_SHORT).show();
            AppMethodBeat.o(5502);
            return;
        }
        level++;
        // Example: minHeight 300 and current height 650 give level 2, which rises to 3, so the new
        // height is 900. A height between multiples snaps to the next multiple up.
        int finalHeight = minHeight * (level <= 4 ? level : 4);
        resetHandWritingHeight(handWritingView, finalHeight);
        AppMethodBeat.o(5502);
    }

    /**
     * Buckets the height by the minimum: below 2×min gives 1, below 3×min gives 2, below 4×min
     * gives 3, and anything larger gives 4. Heights under one minimum also count as level 1.
     */
    private static int getCurrentHeightLevel(HandWritingView handWritingView, int minHeight) {
        AppMethodBeat.i(5503);
        int currentHeight = handWritingView.getmHeight();
        if (currentHeight < 2 * minHeight) {
            AppMethodBeat.o(5503);
            return 1;
        }

        if (currentHeight < 3 * minHeight) {
            AppMethodBeat.o(5503);
            return 2;
        }

        if (currentHeight < 4 * minHeight) {
            AppMethodBeat.o(5503);
            return 3;
        }
        AppMethodBeat.o(5503);
        return 4;
    }

    public static void resetHandWritingHeight(HandWritingView handWritingView, int height) {
        AppMethodBeat.i(5504);
        // Editable geometry is saved before the view is resized.
        if (handWritingView.isGeometryEditable()) {
            handWritingView.saveGeometryView();
        }
        ViewGroup.LayoutParams layoutParams = handWritingView.getLayoutParams();
        layoutParams.height = height;
        // Setting the params back is what makes the new height take effect in layout.
        handWritingView.setLayoutParams(layoutParams);
        AppMethodBeat.o(5504);
    }
}
