/*
 * Runs on the main thread and shows an update dialog whose one button opens the store address in a
 * viewer chosen by the system.
 */
package app.steps.counter.listeners

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import com.elverel.stepcount.R
import com.elverel.stepcount.activitys.MainActivity

/** On the main thread: tells of a newer store version; "Update" opens the store page. */
class ShowUpdateRunnable(private val activity: MainActivity) : Runnable {
    override fun run() {
        try {
            // A finishing activity has no usable window for a new dialog, so in that case the
            // method returns without showing anything.
            if (activity.isFinishing) return
            // With no negative button, the dialog can only be left by pressing Update or by
            // cancelling it with back or an outside tap.
            AlertDialog.Builder(activity)
                .setTitle(R.string.main_update_title)
                .setMessage(R.string.main_update_message)
                .setPositiveButton(R.string.main_update_button) { _, _ ->
                    try {
                        // This is the same store_url resource that BackgroundTask reads to find
                        // the store version.
                        activity.startActivity(
                            Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.store_url)))
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                .show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
