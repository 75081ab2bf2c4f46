/*
 * Draws a circle through the parent's shape code and marks its centre with a filled dot.
 * buildFilled puts the dot at the middle of the given box. fillPathInner appends the same dot
 * after whatever the parent adds, so the filled path includes the centre mark.
 */
package com.pelnotor.xh_handwriting.core.drawable;

import android.graphics.Paint;
import android.graphics.Path;

import com.pelnotor.xh_handwriting.DrawType;
import com.pelnotor.xh_handwriting.HWGlobalConfig;
import com.pelnotor.xh_handwriting.inner.PathInfo;

/**
 * Circle with its centre marked by a filled dot
 */
public class HWCircleInclusiveCenterDrawable extends HWOvalDrawable {

    public HWCircleInclusiveCenterDrawable(DrawType drawType, HWDrawableConfig config) {
        super(drawType, config);
    }

    /**
     * The dot is a little larger than the line, and at least 2dp across.
     */
    @Override
    protected void buildFilled(Path path, PathInfo pathInfo, float left, float top, float right, float bottom,
                               Paint paint) {
        // A null paint, as passed by fillPathInner, takes the width from the stored path's size
        // threshold instead of the live stroke width.
        float lineWidth = paint == null ? getPaintSizeThreshold(pathInfo) : paint.getStrokeWidth();
        // The radius equals the line width but never drops below one density unit; at density 3 a
        // 1px line still gets a dot 6px across.
        float radius = Math.max(HWGlobalConfig.getDensity(), lineWidth);
        path.addCircle((left + right) / 2, (top + bottom) / 2, radius, Path.Direction.CW);
    }

    @Override
    protected void fillPathInner(Path path, PathInfo pathInfo) {
        super.fillPathInner(path, pathInfo);
        // Passing null makes buildFilled size the dot from pathInfo rather than from a paint.
        buildFilled(path, pathInfo, pathInfo.left, pathInfo.top, pathInfo.right, pathInfo.bottom, null);
    }
}
