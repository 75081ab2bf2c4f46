/*
 * Shows a vertical exposure slider whose 0–100 seek bar maps linearly onto the integer range given
 * to init. addMove does nothing until init has run. init also binds the light sensor, so its
 * readings move the slider while autoLight is true. A manual addMove turns auto mode off and
 * releases the sensor, and so does detaching the view. setProgress reports through mCallBack only
 * when the mapped value differs from lastVal. changeRotate places the view inside its FrameLayout
 * parent for each rotation.
 */
package com.xh.lib.camera.dialog

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import com.xh.lib.camera.R
import com.xh.lib.camera.helper.SensorLightHelper
import com.xh.xhcore.common.util.DensityUtil

/**
 *  @description: 曝光调节
 */
class ExposureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val sensorLightHelper by lazy {
        SensorLightHelper(context)
    }

    var mCallBack: CallBack? = null

    /**
     * Cleared by closeSensor; once false, sensor readings no longer reach setCur.
     */
    internal var autoLight = true

    private var isInit = false

    private var max = 2

    private var min = -2

    private val margin = DensityUtil.dp2px(26f)

    private val seekBar: SeekBar by lazy {
        findViewById<SeekBar>(R.id.seekbar)
    }

    /**
     * Holds the last value reported or set by hand. The starting -100 lies below the default
     * range, so the first real value differs from it.
     */
    var lastVal = -100

    init {
        clipChildren = false
        orientation = VERTICAL
        inflate(context, R.layout.camera_dialog_exposure, this)
    }

    /**
     * 增量
     */
    fun addMove(progress: Int) {
        // The range is unknown before init, so moves are ignored until then.
        if (!isInit) {
            return
        }
        closeSensor()
        updateShow(show = true)
        val i = seekBar.progress
        // Example: progress 95 plus a delta of 10 gives 105, which is clamped to 100. If the
        // result equals the current position, nothing is set or reported.
        val newI = (i + progress).coerceAtMost(100).coerceAtLeast(0)
        if (newI != i) {
            setProgress(newI)
        }
    }

    fun timerHide() {
        removeCallbacks(hideRun)
        // Removing the pending runnable first restarts the delay, so the view hides 1.5 s after
        // the last call.
        postDelayed(hideRun, 1500)
    }

    private val hideRun = Runnable {
        updateShow(false)
    }

    fun updateShow(show: Boolean) {
        val i = if (show) View.VISIBLE else View.GONE
        if (visibility == i) {
            return
        }
        visibility = i
    }

    /**
     *  初始化
     */
    fun init(min: Int, max: Int, current: Int) {
        this.min = min
        this.max = max
        // Sets the starting position without a callback and stores current as lastVal, so that
        // value is not reported again until it changes.
        setCur(current)
        isInit = true
        sensorLightHelper.bindSensor(object :
            SensorLightHelper.SensorLightWarpListener(min, max) {
            override fun onSensorWarpChanged(value: Float, cur: Int) {
                Log.d("ExposureView", "onSensorWarpChanged() called with: value = $value, cur = $cur")
                if (autoLight) {
                    setCur(cur, true)
                }
            }
        })
    }

    fun setCur(current: Int, callBack: Boolean = false) {
        runCatching {
            // Example with min -2, max 2 and current 1: (1 + 2) / 4 * 100 = 75.
            val i = (((current - min).toFloat()) / (max - min) * 100).toInt()
            // Sensor updates pass true and leave lastVal alone, so setProgress can compare against
            // it and report the change.
            if (!callBack) {
                lastVal = current
            }
            setProgress(i, callBack)
        }
    }

    /**
     *  旋转切换
     */
    fun changeRotate(rotate: Float) {
        val rotation = getRotation()
        if (rotation == rotate) {
            return
        }
        setRotation(rotate)
        // The parent must be a FrameLayout, or this cast throws.
        val layoutParams = layoutParams as FrameLayout.LayoutParams
        // Any angle other than 0, 90 or 180 takes the top placement. The negative margins at 90
        // and in the else branch push the rotated view twice the margin past the edge.
        when (rotate) {
            0f -> {
                layoutParams.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
                layoutParams.setMargins(0, 0, margin, 0)
            }
            90f -> {
                layoutParams.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                layoutParams.setMargins(0, 0, 0, -margin * 2)
            }
            180f -> {
                layoutParams.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
                layoutParams.setMargins(margin, 0, 0, 0)
            }
            else -> {
                layoutParams.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                layoutParams.setMargins(0, -margin * 2, 0, 0)
            }
        }
        setLayoutParams(layoutParams)
    }

    /**
     *  设置进度
     *  callBack 回调监听
     */
    fun setProgress(progress: Int, callBack: Boolean = true) {
        seekBar.setProgress(progress)
        if (callBack) {
            // Example with min -2 and max 2: progress 60 gives -2 + 0.6 * 4 = 0.4, and toInt
            // truncates this to 0. Progress 30 gives -0.8, which also truncates to 0.
            val valBy = getValBy(progress / 100f)
            if (lastVal != valBy) {
                lastVal = valBy
                mCallBack?.onChange(valBy)
            }
        }
    }

    /**
     *  根据进度百分比
     */
    fun getValBy(fraction: Float): Int {
        return (min + fraction * (max - min)).toInt()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        closeSensor()
    }

    /**
     * addMove calls this too, so a manual adjustment stops the sensor from driving the slider.
     */
    private fun closeSensor() {
        autoLight = false
        sensorLightHelper.release()
    }

    interface CallBack {
        fun onChange(value: Int)
    }

}
