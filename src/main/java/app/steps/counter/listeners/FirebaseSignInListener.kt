/*
 * Completes a Firebase sign-in task. The progress dialog is dismissed on every result. On success
 * the sign-in sheet is closed, its shown flag is cleared, the message passed in at construction is
 * toasted and the tab pages are rebuilt. On failure the user is signed out and a generic error is
 * shown.
 */
package app.steps.counter.listeners

import app.util.AuthHelper
import com.elverel.stepcount.activitys.MainActivity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.shashank.sony.fancytoastlib.FancyToast

/** Ends a sign-in: on success closes the sheet, toasts the server's message and refreshes the tabs. */
class FirebaseSignInListener(private val activity: MainActivity, private val msg: String?) :
    OnCompleteListener<AuthResult> {
    override fun onComplete(task: Task<AuthResult>) {
        try {
            activity.progressDialog.dismiss()
            if (task.isSuccessful) {
                activity.bottom.dismiss()
                activity.bottomSheetShown = false
                // The message comes from the caller, not from the task, and may be null.
                FancyToast.makeText(activity, msg, 0, 1, false).show()
                activity.refreshFragments()
            } else {
                AuthHelper(activity).signOut(1)
                FancyToast.makeText(activity, "something went wrong. please try again.", 0, 3, false).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
