// Stand-in for the maker's core library (com.xh.xhcore), not to be had here: the density
// adaptation settings DensityUtil applies.
package com.xh.xhcore.common.config;

import android.util.Pair;

public class DensityConfigBuilder {

    private DensityAdaptationMode mode = DensityAdaptationMode.ADAPTATION_MODE_WIDTH;
    private boolean forbidFontSizeChangeBySystem;
    private float basicWidth = 768f;
    private float basicHeight = 1024f;
    private float customDensity;

    public DensityConfigBuilder setDensityAdaptationMode(DensityAdaptationMode mode) {
        this.mode = mode;
        return this;
    }

    public DensityConfigBuilder setIsForbidFontSizeChangeBySystem(boolean forbid) {
        this.forbidFontSizeChangeBySystem = forbid;
        return this;
    }

    /** Width and height, in dp, of the screen the layouts were drawn for. */
    public DensityConfigBuilder setDensityAdaptationBasicWidthHeight(Pair<Float, Float> widthHeight) {
        this.basicWidth = widthHeight.first;
        this.basicHeight = widthHeight.second;
        return this;
    }

    /** Density used when the screen size is not known. */
    public DensityConfigBuilder setCustomDensity(float density) {
        this.customDensity = density;
        return this;
    }

    /**
     * Density that makes the screen as wide, in dp, as the basic width (the basic height when the
     * screen is in landscape, the longer basic side).
     */
    public float densityFor(int widthPixels, int heightPixels) {
        if (widthPixels <= 0 || heightPixels <= 0) {
            return customDensity;
        }
        float basic = widthPixels > heightPixels ? Math.max(basicWidth, basicHeight) : Math.min(basicWidth, basicHeight);
        return widthPixels / basic;
    }

    public boolean isForbidFontSizeChangeBySystem() {
        return forbidFontSizeChangeBySystem;
    }
}
