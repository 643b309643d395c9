/*
 * Finishes the activity it was built with when the exit dialog's positive button is pressed;
 * nothing else happens in this listener.
 */
package app.steps.counter.listeners

import android.content.DialogInterface
import com.elverel.stepcount.activitys.MainActivity

/** Exit dialog's "Exit": closes the app. */
class ExitDialogClickListener(private val activity: MainActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        activity.finish()
    }
}
