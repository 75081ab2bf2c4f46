package com.xh.gqstu.statistic.widget;

/**
 * Told when a finger goes down on the chart (true) and when it is lifted or cancelled (false), so
 * a scrolling parent can stop intercepting while the chart is touched.
 */
public interface IDataStatisticChildTouchListener {
    void onTouchChart(boolean touching);
}
