package com.xh.lib.camera.dao;

/**
 * Touch feedback of the camera preview: focus point, exposure drag and exposure range.
 */
public interface IPoint {
    /**
     * A focus was requested at the preview point.
     */
    void point(int x, int y);

    /**
     * Focusing finished.
     */
    void focus();

    /**
     * Vertical drag on the preview, in pixels; upward is positive.
     */
    void move(int offset);

    /**
     * The camera's exposure compensation range, once it is known.
     */
    void initExposure(int min, int max);
}
