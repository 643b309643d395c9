/*
 * Shows the settings screen, wires its back button and sensor-check row, and passes each
 * accelerometer reading to a shake detector whose step counts go into the check dialog's text
 * view. The four public fields start null and this class never assigns them. While shakeDetector
 * is null, readings are dropped; while stepCountText is null, counts are dropped.
 */
package com.elverel.stepcount.activitys

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.sensor.ShakeDetector
import app.sensor.StepListener
import app.ui.listeners.ShakeDialogListener
import com.elverel.stepcount.R
import com.elverel.stepcount.listeners.BackClickListener

/**
 * Settings, with the sensor check: its dialog counts the steps the detector reports while it is
 * open.
 */
class SettingActivity : AppCompatActivity(), SensorEventListener, StepListener {

    var shakeDetector: ShakeDetector? = null
    var sensorManager: SensorManager? = null
    var accelerometer: Sensor? = null
    /** The open shake dialog's step count. */
    var stepCountText: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        // If a view id is missing, findViewById gives null and the click setup throws. The catch
        // only logs this, so the screen still opens.
        try {
            findViewById<View>(R.id.btnBack).setOnClickListener(BackClickListener(this))
            findViewById<View>(R.id.layoutSensorCheck).setOnClickListener(ShakeDialogListener(this))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onSensorChanged(event: SensorEvent) {
        try {
            // Values 0, 1 and 2 are the x, y and z axes, and the timestamp is in nanoseconds. A
            // failing detector call is only logged.
            shakeDetector?.processSensorData(event.timestamp, event.values[0], event.values[1], event.values[2])
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    override fun onStepCounted(stepCount: Long) {
        // Shows the count as plain digits, so 42 becomes "42".
        stepCountText?.text = stepCount.toString()
    }
}
