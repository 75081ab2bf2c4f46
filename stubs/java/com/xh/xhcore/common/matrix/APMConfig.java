// Stand-in for the maker's core library (com.xh.xhcore), not to be had here: settings of the
// performance monitor, which is not part of this build, so they are only kept.
package com.xh.xhcore.common.matrix;

import java.util.Arrays;

public class APMConfig {

    private boolean enable;
    private String[] splashActivities = new String[0];

    public APMConfig setEnable(boolean enable) {
        this.enable = enable;
        return this;
    }

    public APMConfig setSplashActivities(String... activities) {
        this.splashActivities = activities;
        return this;
    }

    @Override
    public String toString() {
        return "APMConfig{enable=" + enable + ", splash=" + Arrays.toString(splashActivities) + '}';
    }
}
