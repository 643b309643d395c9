package app.ui.listeners

import android.app.Dialog
import android.view.View
import com.elverel.stepcount.activitys.SettingActivity

/** The shake dialog's close button: stops the accelerometer and closes the dialog. */
class DismissDialogListener(private val dialog: Dialog, private val activity: SettingActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        try {
            activity.sensorManager?.unregisterListener(activity)
            dialog.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
