package com.pelnotor.xh_handwriting;

import android.content.res.Resources;

/**
 * Settings shared by all handwriting views
 * <p>Sizes are pixels, taken from the system density once when the class loads.
 */
public class HWGlobalConfig {

    private static final float DENSITY = Resources.getSystem().getDisplayMetrics().density;

    /** Drag point diameter */
    public static int sDragPointDiameter = dp(24);
    /** Drag point radius */
    public static int sDragPointRadius = sDragPointDiameter / 2;
    /** Twice the drag point diameter: the smallest size a shape can be scaled to */
    public static int sDragPointDiameter2 = sDragPointDiameter * 2;
    /** Edit button diameter */
    public static int sImgBtnDiameter = dp(28);
    /** Edit button radius */
    public static int sImgBtnRadius = sImgBtnDiameter / 2;

    /** Extra height kept below the strokes */
    public static final int DEF_OTHER_LENGTH = dp(40);

    /** Thinnest width of a pen stroke */
    public static final float MIN_PEN_SIZE = 1f;

    /** Default pen width */
    public static final float DEF_PAINT_SIZE = 2.5f;

    /** Default rubber size */
    public static final float DEF_RUBBER_SIZE = dp(12);

    /**
     * Curve rendering used by new views: 0 plain quadratic curves, 1 to 4 the optimised pens
     * (HWCurveDrawableOptV1..V4), -1 the old DrawingStrokes pen.
     */
    public static int sCurveDrawableVersion = 0;

    private static boolean sDefAsync = false;
    private static boolean sDefCanScale = false;
    private static boolean sDefLocalMode = false;

    public static boolean isDefAsync() {
        return sDefAsync;
    }

    public static void setDefAsync(boolean defAsync) {
        sDefAsync = defAsync;
    }

    public static boolean isDefCanScale() {
        return sDefCanScale;
    }

    public static void setDefCanScale(boolean defCanScale) {
        sDefCanScale = defCanScale;
    }

    public static boolean isDefLocalMode() {
        return sDefLocalMode;
    }

    public static void setDefLocalMode(boolean defLocalMode) {
        sDefLocalMode = defLocalMode;
    }

    public static float getDensity() {
        return DENSITY;
    }

    private static int dp(float value) {
        return Math.round(value * DENSITY);
    }
}
