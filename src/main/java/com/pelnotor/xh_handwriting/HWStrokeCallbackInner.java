package com.pelnotor.xh_handwriting;

import com.pelnotor.xh_handwriting.inner.GeometryEditPathInfo;
import com.pelnotor.xh_handwriting.inner.PathInfo;
import com.pelnotor.xh_handwriting.inner.PointInfo;

/**
 * Receives a parsed stroke string while it is restored into a core view: first the sizes through
 * {@link #restoreStrokesRange}, then each path in local pixels. The stroke extent it collects is
 * what the view reports as its stroke width and height.
 */
public class HWStrokeCallbackInner {

    protected final boolean mIsAppend;
    /** Converts the stored unit of the string being restored to local pixels. */
    protected HWUnitHelper mHelper = new HWUnitHelper(1f);
    protected int mStrokeWidth;
    protected int mStrokeHeight;

    public HWStrokeCallbackInner(boolean isAppend) {
        mIsAppend = isAppend;
    }

    /**
     * Called by the core view before the string is handed over. Appending keeps the extent of the
     * strokes already shown.
     */
    final void prepare(HWUnitHelper helper, int strokeWidth, int strokeHeight) {
        mHelper = helper;
        mStrokeWidth = mIsAppend ? strokeWidth : 0;
        mStrokeHeight = mIsAppend ? strokeHeight : 0;
    }

    public boolean isAppend() {
        return mIsAppend;
    }

    public int getStrokeWidth() {
        return mStrokeWidth;
    }

    public int getStrokeHeight() {
        return mStrokeHeight;
    }

    /**
     * Sizes of the string in its stored unit: the area it was written on and the extent of its
     * strokes. The extent only grows.
     */
    public void restoreStrokesRange(float hwWidth, float hwHeight, float strokeWidth, float strokeHeight) {
        mStrokeWidth = Math.max(mStrokeWidth, mHelper.toLocalInt(strokeWidth));
        mStrokeHeight = Math.max(mStrokeHeight, mHelper.toLocalInt(strokeHeight));
    }

    /**
     * Converts one stored path to local pixels; the stored path is left as it was.
     */
    public PathInfo restorePathInfo(PathInfo hwPathInfo, float extraScale) {
        PathInfo local = hwPathInfo.copy();
        float scale = mHelper.getScale() * (extraScale > 0 ? extraScale : 1f);
        scalePoints(local, scale);
        local.paintSize = hwPathInfo.paintSize * mHelper.getScale();
        // The stored range is scaled rather than recomputed, since some shapes keep values in
        // their point list that are not positions.
        local.left *= scale;
        local.top *= scale;
        local.right *= scale;
        local.bottom *= scale;
        if (local instanceof GeometryEditPathInfo) {
            GeometryEditPathInfo info = (GeometryEditPathInfo) local;
            info.setTempRange(info.left, info.top, info.right, info.bottom);
        }
        return local;
    }

    private static void scalePoints(PathInfo pathInfo, float scale) {
        if (pathInfo.pointsList != null) {
            for (PointInfo p : pathInfo.pointsList) {
                // Entries with index -1 hold an offset, not a position, and scale the same way.
                p.x *= scale;
                p.y *= scale;
            }
        }
        if (pathInfo instanceof GeometryEditPathInfo) {
            GeometryEditPathInfo info = (GeometryEditPathInfo) pathInfo;
            if (info.extraDragPoints != null) {
                for (PointInfo p : info.extraDragPoints) {
                    p.x *= scale;
                    p.y *= scale;
                }
            }
        }
    }
}
