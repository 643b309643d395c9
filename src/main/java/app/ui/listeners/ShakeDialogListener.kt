/*
 * Opens a shake dialog from the settings screen and starts accelerometer sampling for it. The
 * dialog's step text view, a new ShakeDetector with the activity as its listener, the
 * SensorManager and the accelerometer are all stored on the activity. The activity is then
 * registered as the sensor listener at the fastest rate. The close image gets a
 * DismissDialogListener holding both the dialog and the activity.
 */
package app.ui.listeners

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.hardware.Sensor
import android.hardware.SensorManager
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import com.elverel.stepcount.R
import com.elverel.stepcount.activitys.SettingActivity
import app.sensor.ShakeDetector

class ShakeDialogListener(private val activity: SettingActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        try {
            val dialogView = activity.layoutInflater.inflate(R.layout.shake, null)
            val close = dialogView.findViewById(R.id.close) as ImageView
            // Kept on the activity, like the detector and sensor fields below, so code there can
            // reach them after this method returns.
            activity.stepCountText = dialogView.findViewById(R.id.txtShakeSteps)
            // Not cancelable, so back presses and outside touches do not close it; the close
            // image's listener is the only dismissal wired up here.
            val dialog = AlertDialog.Builder(activity)
                                    .setView(dialogView)
                                    .setCancelable(false)
                                    .create()
            // Each click creates a fresh detector and registers the activity with the sensor
            // manager again.
            activity.shakeDetector = ShakeDetector()
            activity.shakeDetector!!.setListener(activity)
            activity.sensorManager = activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
            activity.accelerometer = activity.sensorManager!!.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
            activity.sensorManager!!.registerListener(activity, activity.accelerometer, SensorManager.SENSOR_DELAY_FASTEST)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            close.setOnClickListener(DismissDialogListener(dialog, activity))
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
