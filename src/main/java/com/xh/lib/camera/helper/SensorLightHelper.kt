/*
 * Wraps the ambient light sensor. bindSensor registers a single SensorEventListener on the default
 * light sensor, once until release is called. Each event's first value is forwarded to the current
 * mListener. SensorLightWarpListener turns a lux reading into an integer within [min, max], where
 * brighter light gives a lower value.
 */
package com.xh.lib.camera.helper

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

class SensorLightHelper(val context: Context) {

    private val sensorManager by lazy {
        context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    }

    private val listener by lazy {
        object : SensorEventListener {
            override fun onSensorChanged(event: SensorEvent) {
                // For TYPE_LIGHT, values[0] is the ambient light level in lux.
                mListener?.onSensorChanged(event.values[0])
            }

            override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

            }
        }
    }

    private var isInit = false

    internal var mListener: SensorLightListener? = null

    private fun init() {
        // Registers once until release(); later bindSensor calls just replace the receiving listener.
        if (isInit) {
            return
        }
        isInit = true
        val lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT)
        sensorManager.registerListener(listener, lightSensor, SensorManager.SENSOR_DELAY_NORMAL)
    }

    fun bindSensor(listener: SensorLightListener) {
        init()
        // This replaces any earlier listener rather than adding to it, so only the latest binding
        // receives readings.
        mListener = listener
    }

    fun release() {
        runCatching {
            sensorManager.unregisterListener(listener)
        }
        // Resetting isInit lets a later bindSensor register again; mListener is kept.
        isInit = false
    }

    interface SensorLightListener {

        fun onSensorChanged(value: Float)
    }

    abstract class SensorLightWarpListener(
        val min: Int,
        val max: Int
    ) : SensorLightListener {
        override fun onSensorChanged(value: Float) {
            //约500 光线强  0 光线弱
            val f = (value.coerceAtLeast(0f).coerceAtMost(500f)) / 500
            val valBy = getValBy(1 - f)
            onSensorWarpChanged(value, valBy)
        }

        fun getValBy(fraction: Float): Int {
            // toInt truncates toward zero, so intermediate results round toward zero rather than
            // to the nearest integer.
            return (min + fraction * (max - min)).toInt()
        }

        abstract fun onSensorWarpChanged(value: Float, cur: Int)

    }
}
