/*
 * Click listener that filters out rapid repeat clicks: a click goes to onViewClick only after the
 * interval has passed, and to onShakeClick otherwise. Every click is reported to tracking.
 */
package com.xh.imaging.call

import android.view.View
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import java.util.concurrent.TimeUnit

abstract class OnShakeClickListener(initialTime: Long = 500, unit: TimeUnit = TimeUnit.MILLISECONDS) : View.OnClickListener {

    private val intervalTime: Long = unit.toMillis(initialTime)
    private var lastTime: Long = 0

    override fun onClick(v: View?) {
        if (v != null) {
            if (canDo()) {
                onViewClick(v)
            } else {
                onShakeClick(v)
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    // True when more than the interval has passed since the previous click
    fun canDo(): Boolean {
        val currTime = System.currentTimeMillis()
        val lastTime = lastTime
        // Rejected clicks also reset the timestamp, so steady tapping faster than the interval
        // stays rejected.
        this.lastTime = currTime
        return currTime - lastTime > intervalTime
    }

    open fun onShakeClick(v: View) {}
    abstract fun onViewClick(v: View)
}
