package com.pelnotor.xh_handwriting;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Helpers around handwriting views: sizes and merging of stroke strings, views built from a stroke string, and which touches may write
 */
public class HandWritingViewHelper {

    public static boolean DEBUG = false;

    /**
     * Device models and whether a finger writes on them. Stylus and eraser tools always write; a
     * finger writes unless its device model was switched to gesture mode.
     */
    private static final Map<String, Boolean> sSpecialDevices = new HashMap<>();

    /**
     * Marks a device model as writing with fingers too (handwriting mode).
     */
    public static synchronized void addSpecialDevice(String model) {
        if (model != null) sSpecialDevices.put(model, Boolean.TRUE);
    }

    /**
     * Marks a device model as not writing with fingers (gesture mode).
     */
    public static synchronized void removeSpecialDevice(String model) {
        if (model != null) sSpecialDevices.put(model, Boolean.FALSE);
    }

    public static synchronized boolean isFingerWriting(String model) {
        Boolean value = model == null ? null : sSpecialDevices.get(model);
        return value == null || value;
    }

    /**
     * True when the event may write or edit.
     */
    public static boolean canOperate(MotionEvent event) {
        if (event == null) return false;
        int action = event.getActionMasked();
        if (action == HandWritingView.SAMSUNG_STYLUS_PRESS_ACTION_DOWN
                || action == HandWritingView.SAMSUNG_STYLUS_PRESS_ACTION_UP
                || action == HandWritingView.SAMSUNG_STYLUS_PRESS_ACTION_MOVE) {
            return true;
        }
        int toolType = event.getPointerCount() > 0 ? event.getToolType(0) : MotionEvent.TOOL_TYPE_UNKNOWN;
        if (toolType == MotionEvent.TOOL_TYPE_STYLUS || toolType == MotionEvent.TOOL_TYPE_ERASER) {
            return true;
        }
        return isFingerWriting(Build.MODEL);
    }

    /**
     * Sizes of a stroke string in local pixels: "width" and "height" of the area it was written
     * on, "stroke_width" and "stroke_height" of its strokes. Null for an empty or unreadable
     * string.
     */
    public static Map<String, Integer> getWidthAndHeight(String strokes) {
        HWInfo info = HWStrokesCodec.parse(strokes);
        if (info == null) return null;
        HWUnitHelper helper = new HWUnitHelper(info.getUnitScale());
        Map<String, Integer> map = new HashMap<>();
        map.put("width", helper.toLocalInt(info.hwWidth));
        map.put("height", helper.toLocalInt(info.hwHeight));
        map.put("stroke_width", helper.toLocalInt(info.strokeWidth));
        map.put("stroke_height", helper.toLocalInt(info.strokeHeight));
        return map;
    }

    /**
     * [0] the height of the area the string was written on, [1] the height its strokes reach plus
     * {@link HWGlobalConfig#DEF_OTHER_LENGTH}; both local pixels, zeros for an empty string.
     */
    public static int[] getHeights(String strokes) {
        Map<String, Integer> map = getWidthAndHeight(strokes);
        if (map == null) return new int[]{0, 0};
        return new int[]{map.get("height"), map.get("stroke_height") + HWGlobalConfig.DEF_OTHER_LENGTH};
    }

    /**
     * Joins several stroke strings (null and empty ones are skipped) into one.
     */
    public static String mergeStrokes(String[] strokesArray) {
        return HWStrokesCodec.merge(strokesArray);
    }

    /**
     * A view the size the string was written on, showing the strokes; null for an empty string.
     *
     * @param isSync true draws at once, so the bitmap can be read right away
     */
    public static HandWritingView getHandWriteViewByStroke(Context context, String strokes, boolean isSync) {
        Map<String, Integer> map = getWidthAndHeight(strokes);
        if (map == null) return null;
        return newView(context, strokes, map, map.get("height"), isSync);
    }

    /**
     * As above with the given height; the strokes' own height is used when it is larger.
     */
    public static HandWritingView getHandWriteViewByStroke(Context context, String strokes, int height,
                                                           boolean isSync) {
        Map<String, Integer> map = getWidthAndHeight(strokes);
        if (map == null) return null;
        return newView(context, strokes, map, height, isSync);
    }

    /**
     * The view for strokes whose sizes (from getWidthAndHeight) are already known.
     */
    private static HandWritingView newView(Context context, String strokes, Map<String, Integer> map, int height,
                                           boolean isSync) {
        if (context == null) return null;
        int width = Math.max(map.get("width"), map.get("stroke_width"));
        int h = Math.max(height, map.get("stroke_height"));
        if (width <= 0 || h <= 0) return null;
        HandWritingView view = new HandWritingView(context, width, h);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, h);
        view.setCanDraw(false);
        restore(view, strokes, isSync);
        return view;
    }

    /**
     * Shows the strokes in an existing view, which is returned.
     *
     * @param isSync false waits until the view has a size when it has none yet
     */
    public static HandWritingView getHandWriteViewByStroke(HandWritingView view, String strokes, boolean isSync) {
        if (view == null) return null;
        restore(view, strokes, isSync);
        return view;
    }

    private static void restore(final HandWritingView view, final String strokes, boolean isSync) {
        if (TextUtils.isEmpty(strokes)) return;
        if (isSync || (view.getWidth() > 0 && view.getHeight() > 0)) {
            view.restoreToImage(strokes);
        } else {
            view.post(() -> view.restoreToImage(strokes));
        }
    }
}
