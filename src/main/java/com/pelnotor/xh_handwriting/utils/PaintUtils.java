/*
 * Builds the drawing paints: dashed edge paints whose width and dash lengths scale with
 * HWGlobalConfig's density, a solid round-ended line paint and an eraser paint. getAreaEdgePaint
 * shares one instance made on first use, while the getNew methods and getRubberPaint build a new
 * paint on each call.
 */
package com.pelnotor.xh_handwriting.utils;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;

import com.pelnotor.xh_handwriting.HWGlobalConfig;

/**
 * Paints
 */
public class PaintUtils {

    /**
     * Shared by all callers, so changing it, for example through updateDash, affects every later
     * use.
     */
    private static Paint sAreaEdgePaint;

    /**
     * Dashed outline used around an area selection.
     */
    public static Paint getAreaEdgePaint() {
        if (sAreaEdgePaint == null) {
            sAreaEdgePaint = getNewEdgePaint(ArcUtils.sDashLineColor);
        }
        return sAreaEdgePaint;
    }

    /**
     * Thin dashed stroke paint.
     */
    public static Paint getNewEdgePaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        // At least one pixel: density 2 gives 2, density 0.75 gives 1.
        paint.setStrokeWidth(Math.max(1f, HWGlobalConfig.getDensity()));
        paint.setPathEffect(initDashPathEffect());
        return paint;
    }

    /**
     * Solid stroke paint with round ends.
     */
    public static Paint getNewPathPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(color);
        // Density 2 gives 3 pixels; density 0.5 gives 0.75, raised to 1.
        paint.setStrokeWidth(Math.max(1f, 1.5f * HWGlobalConfig.getDensity()));
        return paint;
    }

    public static PathEffect initDashPathEffect() {
        float unit = Math.max(1f, HWGlobalConfig.getDensity());
        // Dash 6 units and gap 4, a unit being the density but at least 1; density 2 gives
        // 12-pixel dashes and 8-pixel gaps.
        return new DashPathEffect(new float[]{6 * unit, 4 * unit}, 0);
    }

    /**
     * A null effect turns the dash off.
     */
    public static void updateDash(Paint paint, PathEffect effect) {
        if (paint == null) return;
        paint.setPathEffect(effect);
    }

    public static Paint getRubberPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(Color.TRANSPARENT);
        // CLEAR turns the pixels under the stroke transparent instead of painting a colour.
        paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.CLEAR));
        return paint;
    }
}
