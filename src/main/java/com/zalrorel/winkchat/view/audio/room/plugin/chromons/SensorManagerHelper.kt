package com.zalrorel.winkchat.view.audio.room.plugin.chromons

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlin.math.sqrt

/**
 * Watches the accelerometer from construction until stop() and reports a shake of the device to
 * the listener set through setOnShakeListener.
 */
class SensorManagerHelper(context: Context) : SensorEventListener {
    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager?
    private var onShakeListener: OnShakeListener? = null
    private var lastShakeTime = 0L

    init {
        sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)?.let {
            sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_GAME)
        }
    }

    fun setOnShakeListener(listener: OnShakeListener) {
        onShakeListener = listener
    }

    fun stop() {
        sensorManager?.unregisterListener(this)
    }

    override fun onSensorChanged(event: SensorEvent) {
        val x = event.values[0]
        val y = event.values[1]
        val z = event.values[2]
        // Acceleration beyond gravity by this much, at most once per interval, counts as a shake.
        val acceleration = sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH
        val now = System.currentTimeMillis()
        if (acceleration > SHAKE_THRESHOLD && now - lastShakeTime > SHAKE_INTERVAL) {
            lastShakeTime = now
            onShakeListener?.onShake()
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    interface OnShakeListener {
        fun onShake()
    }

    companion object {
        private const val SHAKE_THRESHOLD = 8f
        private const val SHAKE_INTERVAL = 500L
    }
}
