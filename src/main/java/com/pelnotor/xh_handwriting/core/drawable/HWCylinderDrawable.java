package com.pelnotor.xh_handwriting.core.drawable;

import android.graphics.Path;
import android.graphics.RectF;

import com.pelnotor.xh_handwriting.DrawType;

/**
 * Cylinder: a full top ellipse, a base ellipse solid in front and dashed behind, and the two sides
 */
public class HWCylinderDrawable extends HWRectangleDrawable {

    public HWCylinderDrawable(DrawType drawType, HWDrawableConfig config) {
        super(drawType, config);
    }

    /**
     * The ellipses are a quarter of the height, and never taller than half the width.
     */
    @Override
    protected void buildShape(Path solid, Path hidden, float left, float top, float right, float bottom) {
        float e = Math.min((bottom - top) / 4, (right - left) / 2);
        RectF topOval = new RectF(left, top, right, top + e);
        RectF bottomOval = new RectF(left, bottom - e, right, bottom);
        solid.addOval(topOval, Path.Direction.CW);
        // front half of the base: 0..180 degrees runs along the lower edge on screen
        solid.addArc(bottomOval, 0, 180);
        hidden.addArc(bottomOval, 180, 180);
        float middleTop = top + e / 2;
        float middleBottom = bottom - e / 2;
        solid.moveTo(left, middleTop);
        solid.lineTo(left, middleBottom);
        solid.moveTo(right, middleTop);
        solid.lineTo(right, middleBottom);
    }
}
