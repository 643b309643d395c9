/*
 * Handles the Retrofit reply to a join request made from EventDetailActivity. The progress dialog
 * is closed first on every path. On success the shared challenge is marked joined and the screen
 * is updated. Status 2 signs the user out and closes the screen. Any other status only shows the
 * server's message.
 */
package app.ui.listeners

import app.util.ApiConstants
import app.util.AuthHelper
import com.elverel.stepcount.activitys.EventDetailActivity
import com.elverel.stepcount.model.UpdateProfile
import com.shashank.sony.fancytoastlib.FancyToast
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Answer of joinChallenge: 1 joined, 2 unknown user (signed out), else the server's refusal. */
class ProfileUpdateCallback(private val activity: EventDetailActivity) : Callback<UpdateProfile> {

    override fun onResponse(call: Call<UpdateProfile>, response: Response<UpdateProfile>) {
        try {
            activity.progressDialog.dismiss()
            // A null body, such as from an HTTP error reply, throws here. The catch swallows it
            // after the dialog has already closed, so nothing is shown.
            val body = response.body()!!
            if (body.status == 1) {
                FancyToast.makeText(activity, body.msg, 0, 1, false).show()
                // EventDetailActivity reads isJoin == 1 in onCreate, so the screen opens in its
                // joined state next time too.
                ApiConstants.challenge!!.isJoin = 1
                activity.showJoined()
            } else if (body.status == 2) {
                AuthHelper(activity).signOut(1)
                FancyToast.makeText(activity, body.msg, 0, 3, false).show()
                // Closing the screen after signing out keeps the user from acting on a challenge
                // under a session that has ended.
                activity.finish()
            } else {
                FancyToast.makeText(activity, body.msg, 0, 3, false).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Called when the request never got a reply, for example on a network error; only the dialog
     * is closed and a generic error shown.
     */
    override fun onFailure(call: Call<UpdateProfile>, t: Throwable) {
        try {
            activity.progressDialog.dismiss()
            FancyToast.makeText(activity, "something went wrong. please try again.", 0, 3, false).show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
