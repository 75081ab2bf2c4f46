package com.xh.imaging.core;

/**
 * Image editing modes
 */
public enum IMGMode {
    /** Viewing only */
    NONE,
    /** Doodle */
    DOODLE,
    /** Mosaic */
    MOSAIC,
    /** Clip */
    CLIP
}
