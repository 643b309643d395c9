/*
 * Sets the text colours of the exit dialog's positive and negative buttons from colour resources
 * once the dialog is on screen.
 */
package app.steps.counter.listeners

import android.app.AlertDialog
import android.content.DialogInterface
import androidx.core.content.res.ResourcesCompat
import com.elverel.stepcount.R
import com.elverel.stepcount.activitys.MainActivity

/** Colours the exit dialog's two buttons once it shows. */
class ExitDialogShowListener(private val alertDialog: AlertDialog, private val activity: MainActivity) :
    DialogInterface.OnShowListener {
    /**
     * The dialog's buttons are created as it is shown, so this is where they can first be
     * coloured.
     */
    override fun onShow(dialog: DialogInterface) {
        try {
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(ResourcesCompat.getColor(activity.resources, R.color.main_exit_button, null))
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                .setTextColor(ResourcesCompat.getColor(activity.resources, R.color.main_cancel_button, null))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
