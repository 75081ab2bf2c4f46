package com.pelnotor.xh_handwriting.inner;

/**
 * Path of a compass arc
 * <p>When locked, the radius stays fixed and the end points only turn around the centre.
 */
public class ArcPathInfo extends GeometryEditPathInfo {

    public boolean isArcLocked;

    @Override
    public PathInfo copy() {
        ArcPathInfo pathInfo = new ArcPathInfo();
        copyTo(pathInfo);
        pathInfo.isArcLocked = isArcLocked;
        return pathInfo;
    }
}
