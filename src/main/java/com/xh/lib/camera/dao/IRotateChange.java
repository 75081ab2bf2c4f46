package com.xh.lib.camera.dao;

/**
 * Device rotation changes seen by the camera.
 */
public interface IRotateChange {
    /**
     * @param rotateDegree the device orientation snapped to 0, 90, 180 or 270
     */
    void rotate(int rotateDegree);
}
