package com.xh.imaging.core.util;

/**
 * Image helpers
 */
public class IMGUtils {

    private IMGUtils() {
    }

    /**
     * The largest power of two not above the raw factor, the step BitmapFactory honours; values
     * below 2 give 1. For example 3 gives 2 and 6 gives 4.
     */
    public static int inSampleSize(int rawSampleSize) {
        int sampleSize = 1;
        while (sampleSize * 2 <= rawSampleSize) {
            sampleSize <<= 1;
        }
        return sampleSize;
    }
}
