package com.pelnotor.xh_handwriting.inner;

/**
 * A point of a path
 * <p>index tells the drag points of a geometry shape apart; freehand points keep 0.
 */
public class PointInfo {
    public float x;
    public float y;
    /** Pressure, 0..1 */
    public float pressure;
    public int index;

    public PointInfo() {
    }

    public PointInfo(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public PointInfo(float x, float y, float pressure) {
        this.x = x;
        this.y = y;
        this.pressure = pressure;
    }

    public void update(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public PointInfo copy() {
        PointInfo pointInfo = new PointInfo(x, y, pressure);
        pointInfo.index = index;
        return pointInfo;
    }

    @Override
    public String toString() {
        return "PointInfo{x=" + x + ", y=" + y + ", pressure=" + pressure + ", index=" + index + '}';
    }
}
