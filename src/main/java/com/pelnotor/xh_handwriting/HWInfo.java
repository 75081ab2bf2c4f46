package com.pelnotor.xh_handwriting;

import com.pelnotor.xh_handwriting.inner.PathInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed stroke string
 * <p>All sizes and the paths are in the stored unit; {@link #getUnitScale()} turns them into local
 * pixels.
 */
public class HWInfo {
    float version;
    /** true: stored values are density-independent; false: pixels */
    boolean dpUnit = true;
    float hwWidth;
    float hwHeight;
    float strokeWidth;
    float strokeHeight;
    final List<PathInfo> pathInfos = new ArrayList<>();

    public float getVersion() {
        return version;
    }

    public boolean isDpUnit() {
        return dpUnit;
    }

    public float getHWWidth() {
        return hwWidth;
    }

    public float getHWHeight() {
        return hwHeight;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public float getStrokeHeight() {
        return strokeHeight;
    }

    public List<PathInfo> getPathInfos() {
        return pathInfos;
    }

    /**
     * Local pixels per stored unit on this screen.
     */
    public float getUnitScale() {
        return dpUnit ? HWGlobalConfig.getDensity() : 1f;
    }

    public boolean isEmpty() {
        return pathInfos.isEmpty();
    }
}
