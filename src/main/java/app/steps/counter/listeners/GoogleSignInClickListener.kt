/*
 * Builds Google sign-in options that ask for an ID token for the app's client id and for the email
 * address. It then launches the sign-in intent through the activity's result launcher.
 */
package app.steps.counter.listeners

import android.view.View
import com.elverel.stepcount.R
import com.elverel.stepcount.activitys.MainActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions

/** The sheet's "Continue with Google": starts Google sign-in; the result goes to signInLauncher. */
class GoogleSignInClickListener(private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        try {
            // requestIdToken makes Google put an ID token issued for that client id into the
            // sign-in result.
            val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(activity.getString(R.string.client_id))
                .requestEmail()
                .build()
            // The outcome is delivered to signInLauncher's callback, not to this listener.
            activity.signInLauncher.launch(GoogleSignIn.getClient(activity, options).signInIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
