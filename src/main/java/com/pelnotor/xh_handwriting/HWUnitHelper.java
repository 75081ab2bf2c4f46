package com.pelnotor.xh_handwriting;

/**
 * Converts between the unit stored in stroke strings and local pixels.
 * <p>Stroke strings store density-independent values, so strokes written on one screen restore at
 * the same physical size on another; a string marked as pixels is restored one to one.
 */
public class HWUnitHelper {

    private final float mScale;

    /**
     * @param scale local pixels per stored unit
     */
    public HWUnitHelper(float scale) {
        mScale = scale <= 0 ? 1f : scale;
    }

    public float getScale() {
        return mScale;
    }

    public float toLocalFloat(float hwValue) {
        return hwValue * mScale;
    }

    public int toLocalInt(float hwValue) {
        return Math.round(hwValue * mScale);
    }

    public float toHWFloat(float localValue) {
        return localValue / mScale;
    }
}
