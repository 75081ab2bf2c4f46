// Stand-in for the maker's core library (com.xh.xhcore), not to be had here: which screen side the
// density adaptation scales against.
package com.xh.xhcore.common.config;

public enum DensityAdaptationMode {
    /** The screen width matches the basic width (the longer basic side in landscape). */
    ADAPTATION_MODE_WIDTH
}
