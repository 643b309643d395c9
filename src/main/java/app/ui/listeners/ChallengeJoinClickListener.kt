/*
 * Handles a tap on the join control of the event detail screen. It first checks connectivity, then
 * either hands off to the activity's requestJoin or shows a short FancyToast saying why the join
 * is refused. It reads the shared ApiConstants.challenge, so that must be set before a click
 * arrives.
 */
package app.ui.listeners

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.Toast
import com.elverel.stepcount.R
import com.elverel.stepcount.activitys.EventDetailActivity
import com.shashank.sony.fancytoastlib.FancyToast
import app.util.ApiConstants

class ChallengeJoinClickListener(private val activity: EventDetailActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        try {
            // Stays false when the ConnectivityManager lookup throws or reports no available
            // network, so any such failure takes the no-internet branch.
            var isInternetPresent = false

            try {
                val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                if (cm.activeNetworkInfo != null && cm.activeNetworkInfo!!.isAvailable) {
                    isInternetPresent = cm.activeNetworkInfo!!.isConnected
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            var message: String
            if (isInternetPresent) {
                // An existing join (isJoin == 1) is checked before joinDisable, and requestJoin
                // runs only when neither flag is 1; the return skips the toast.
                if (ApiConstants.challenge!!.isJoin == 1) {
                    message = "you have already joined this challenge."
                } else if (ApiConstants.challenge!!.joinDisable == 1) {
                    message = "sorry, you have already joined one challenges."
                } else {
                    activity.requestJoin()
                    return
                }
            } else {
                message = activity.resources.getString(R.string.txtNoInternet)
            }
            FancyToast.makeText(activity, message, Toast.LENGTH_SHORT, 3, false).show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
