package com.pelnotor.xh_handwriting.core.drawable;

import com.pelnotor.xh_handwriting.HWGlobalConfig;
import com.pelnotor.xh_handwriting.HandWritingCanvas;

/**
 * What a drawable needs from the view it draws for: the stroke canvas, the area a geometry shape
 * must stay in and a place to report shape range changes.
 */
public class HWDrawableConfig {

    public interface Host {
        HandWritingCanvas getHandWritingCanvas();

        /** Bounds (content coordinates) a geometry shape must stay within. */
        float getGeometryLeftLimit();

        float getGeometryTopLimit();

        float getGeometryRightLimit();

        float getGeometryBottomLimit();

        /** The shape being edited changed its range. */
        void onGeometryRangeChanged(float left, float top, float right, float bottom);

        /** Tick spacing of axes in pixels. */
        int getAxisUnit();

        float getDefaultPaintSize();

        boolean isDebug();
    }

    private final Host mHost;

    public HWDrawableConfig(Host host) {
        mHost = host;
    }

    public HandWritingCanvas getHandWritingCanvas() {
        return mHost == null ? null : mHost.getHandWritingCanvas();
    }

    public int getLeftLimit() {
        return mHost == null ? 0 : Math.round(mHost.getGeometryLeftLimit());
    }

    public int getTopLimit() {
        return mHost == null ? 0 : Math.round(mHost.getGeometryTopLimit());
    }

    public int getRightLimit() {
        return mHost == null ? Integer.MAX_VALUE : Math.round(mHost.getGeometryRightLimit());
    }

    public int getBottomLimit() {
        return mHost == null ? Integer.MAX_VALUE : Math.round(mHost.getGeometryBottomLimit());
    }

    public void updateRange(float left, float top, float right, float bottom) {
        if (mHost != null) mHost.onGeometryRangeChanged(left, top, right, bottom);
    }

    public int getAxisUnit() {
        int unit = mHost == null ? 0 : mHost.getAxisUnit();
        return unit > 0 ? unit : Math.round(20 * HWGlobalConfig.getDensity());
    }

    public float getDefaultPaintSize() {
        return mHost == null ? HWGlobalConfig.DEF_PAINT_SIZE : mHost.getDefaultPaintSize();
    }

    public boolean isDebug() {
        return mHost != null && mHost.isDebug();
    }
}
