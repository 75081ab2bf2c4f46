// Stand-in for the maker's question-type library (com.xh.questiontype), not to be had here: the
// handwriting areas of questions. An answer line is 56dp high.
package com.xh.questiontype.factor;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelnotor.xh_handwriting.HandWritingView;

import java.util.ArrayList;
import java.util.List;

public class QTHandWriteViewFactor {

    private static final String TAG = "QTHandWriteViewFactor";
    private static final float DENSITY = Resources.getSystem().getDisplayMetrics().density;

    // default area of a blank: two lines
    public static int sDefSubHeight = Math.round(112 * DENSITY);
    // default area of a worked (science) answer: four lines
    public static int sDefScienceHeight = Math.round(224 * DENSITY);

    /**
     * Shows the given strokes (empty ones skipped) as the pad's background, under what is written
     * on it.
     */
    public static void showStrokesBg(HandWritingView handWritingView, String... strokes) {
        List<String> bgStrokes = new ArrayList<>();
        for (String stroke : strokes) {
            if (!TextUtils.isEmpty(stroke)) {
                bgStrokes.add(stroke);
            }
        }
        if (bgStrokes.isEmpty()) {
            return;
        }
        try {
            handWritingView.restoreStrokesBg(bgStrokes.toArray(new String[0]));
        } catch (RuntimeException e) {
            Log.e(TAG, "strokes not shown: " + e.getMessage());
        }
    }

    /**
     * Adds a pad of the given height to parent; strokes already written are put back on it, and it
     * takes writing unless readOnly.
     */
    public static HandWritingView addHandWritingView(ViewGroup parent, int height, String strokes, boolean readOnly) {
        HandWritingView handWritingView = new HandWritingView(parent.getContext());
        parent.addView(handWritingView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        if (readOnly) {
            handWritingView.closeHandWrite();
        }
        restoreStrokes(handWritingView, strokes);
        return handWritingView;
    }

    /**
     * Puts strokes back on the pad; text that is no stroke data (a file path or URL not yet
     * resolved) is left out.
     */
    public static void restoreStrokes(HandWritingView handWritingView, String strokes) {
        if (TextUtils.isEmpty(strokes)) {
            return;
        }
        try {
            handWritingView.restoreToImage(strokes);
        } catch (RuntimeException e) {
            Log.e(TAG, "strokes not restored: " + e.getMessage());
        }
    }
}
