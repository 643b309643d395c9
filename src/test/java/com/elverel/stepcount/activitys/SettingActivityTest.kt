/*
 * Checks SettingActivity's sensor-check dialog with Robolectric's sensor shadows. An accelerometer
 * is added to the SensorManager before the activity is built. The activity is opened from the
 * drawer's setting row, and clicking the sensor check shows the dialog and registers the activity
 * as a listener. The test feeds it 200 synthetic samples, checks the step count shown in the
 * dialog, and expects closing the dialog to unregister the listener.
 */
package com.elverel.stepcount.activitys

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.view.View
import android.widget.TextView
import app.testing.TestSupport
import com.elverel.stepcount.R
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSensor
import kotlin.math.PI
import kotlin.math.sin

/** Job 19: the sensor check of SettingActivity, opened from the drawer. */
@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {
    @Before fun setUp() = TestSupport.startServer()

    @After fun tearDown() = TestSupport.stopServer()

    /** Walking: 50 samples a second for 4 s, the magnitude swinging 3 m/s² around gravity twice a second. */
    private val walk = (0 until 200).map { i -> i * 20_000_000L to 9.81f + 3f * sin(2 * PI * 2 * i / 50).toFloat() }

    @Test fun theShakeDialogCountsStepsAndCloseUnregisters() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestSupport.idle()
        val sensors = shadowOf(main.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
        // Added before SettingActivity is built, so the activity can find an accelerometer.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        main.layoutSetting.performClick()
        val a = Robolectric.buildActivity(SettingActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()

        a.findViewById<View>(R.id.layoutSensorCheck).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val accelerometer = a.accelerometer!!
        assertTrue(dialog.isShowing && sensors.hasListener(a, accelerometer))
        // Only the z axis carries a value, so each sample's vector magnitude equals m.
        walk.forEach { (t, m) ->
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setTimestamp(t).setValues(floatArrayOf(0f, 0f, m)).build())
        }
        // eight swings; the detector needs the first to learn gravity
        assertTrue(dialog.findViewById<TextView>(R.id.txtShakeSteps).text.toString().toInt() in 6..8)

        dialog.findViewById<View>(R.id.close).performClick()
        // hasListener without a sensor checks for any registration by the activity.
        assertFalse(dialog.isShowing || sensors.hasListener(a))
    }
}
