/*
 * Immutable snapshot of a core view's settings, built in one call by
 * HandWritingCoreView.getHWConfig and read back only through getters. Every field is final and
 * holds a primitive or an enum value, so a snapshot keeps the values it was taken with even after
 * the view's settings change.
 */
package com.pelnotor.xh_handwriting;

import android.graphics.Paint;

/**
 * Snapshot of a handwriting view's current settings
 */
public class HWConfig {
    /**
     * Laid-out view width; before layout it is the canvas width or the fixed width given at
     * construction, as getHWWidth decides.
     */
    private final int width;
    private final int height;
    /**
     * Version the view writes into stroke strings, not the version of any string it restored.
     */
    private final float strokeVersion;
    private final boolean localMode;
    private final boolean async;
    /**
     * One of the core view's action types, 0 to 4, since setActionType refuses anything else.
     */
    private final int actionType;
    private final DrawType drawType;
    private final int penColor;
    /**
     * Pen width in local pixels.
     */
    private final float paintSize;
    private final int geometryColor;
    private final Paint.Style geometryStyle;
    private final int axisUnit;
    private final boolean canDraw;

    /**
     * Package-private, so instances come only from code in this package; the core view passes its
     * current size, write version, modes, pen and geometry settings.
     */
    HWConfig(int width, int height, float strokeVersion, boolean localMode, boolean async,
             int actionType, DrawType drawType, int penColor, float paintSize, int geometryColor,
             Paint.Style geometryStyle, int axisUnit, boolean canDraw) {
        this.width = width;
        this.height = height;
        this.strokeVersion = strokeVersion;
        this.localMode = localMode;
        this.async = async;
        this.actionType = actionType;
        this.drawType = drawType;
        this.penColor = penColor;
        this.paintSize = paintSize;
        this.geometryColor = geometryColor;
        this.geometryStyle = geometryStyle;
        this.axisUnit = axisUnit;
        this.canDraw = canDraw;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float getStrokeVersion() {
        return strokeVersion;
    }

    public boolean isLocalMode() {
        return localMode;
    }

    public boolean isAsync() {
        return async;
    }

    public int getActionType() {
        return actionType;
    }

    public DrawType getDrawType() {
        return drawType;
    }

    public int getPenColor() {
        return penColor;
    }

    public float getPaintSize() {
        return paintSize;
    }

    public int getGeometryColor() {
        return geometryColor;
    }

    public Paint.Style getGeometryStyle() {
        return geometryStyle;
    }

    public int getAxisUnit() {
        return axisUnit;
    }

    public boolean isCanDraw() {
        return canDraw;
    }
}
