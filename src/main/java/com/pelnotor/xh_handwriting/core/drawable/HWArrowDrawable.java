package com.pelnotor.xh_handwriting.core.drawable;

import android.graphics.Path;

import com.pelnotor.xh_handwriting.DrawType;
import com.pelnotor.xh_handwriting.HWGlobalConfig;

/**
 * Arrow: a straight line with two head edges at its end
 */
public class HWArrowDrawable extends HWLineDrawable {

    /** Half-angle between the shaft and each head edge. */
    private static final double HEAD_ANGLE = Math.toRadians(25);

    public HWArrowDrawable(DrawType drawType, HWDrawableConfig config) {
        super(drawType, config);
    }

    @Override
    protected void addLine(Path path, float startX, float startY, float endX, float endY, float lineWidth) {
        super.addLine(path, startX, startY, endX, endY, lineWidth);
        addArrowHead(path, startX, startY, endX, endY, lineWidth);
    }

    /**
     * The head grows with the pen width but is never longer than half the shaft.
     */
    static void addArrowHead(Path path, float startX, float startY, float endX, float endY, float lineWidth) {
        double length = Math.hypot(endX - startX, endY - startY);
        if (length < 1) return;
        double head = Math.min(length / 2, Math.max(12 * HWGlobalConfig.getDensity(), lineWidth * 4));
        double angle = Math.atan2(endY - startY, endX - startX);
        path.moveTo(endX, endY);
        path.lineTo((float) (endX - head * Math.cos(angle - HEAD_ANGLE)), (float) (endY - head * Math.sin(angle - HEAD_ANGLE)));
        path.moveTo(endX, endY);
        path.lineTo((float) (endX - head * Math.cos(angle + HEAD_ANGLE)), (float) (endY - head * Math.sin(angle + HEAD_ANGLE)));
    }
}
