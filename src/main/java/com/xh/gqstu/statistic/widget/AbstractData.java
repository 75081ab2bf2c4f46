package com.xh.gqstu.statistic.widget;

/**
 * One point of a ChartWidget line: x, y and an optional second y, with their labels.
 * The natural order follows the static compare mode, which ChartWidget sets right before each
 * sort.
 */
public abstract class AbstractData<T extends AbstractData> implements Comparable<T> {

    public enum CompareMode {
        X, Y, SECVALUE
    }

    private static CompareMode sCompareMode = CompareMode.X;

    public static void setCompareMode(CompareMode compareMode) {
        sCompareMode = compareMode;
    }

    public abstract int getXValue();

    public abstract float getYValue();

    public abstract float getSecYValue();

    public abstract String getXDes();

    public abstract String getYDes();

    public abstract boolean isRedo();

    public abstract int compareX(AbstractData o);

    public abstract int compareY(AbstractData o);

    public abstract int compareSecValue(AbstractData o);

    @Override
    public int compareTo(T o) {
        switch (sCompareMode) {
            case Y:
                return compareY(o);
            case SECVALUE:
                return compareSecValue(o);
            case X:
            default:
                return compareX(o);
        }
    }
}
