/*
 * Reacts to a swipe-to-refresh gesture on the event leaderboard. When a network is connected it
 * reloads through the activity's fetchLeaderboard; otherwise it shows a no-internet toast.
 */
package app.ui.listeners

import android.content.Context
import android.net.ConnectivityManager
import android.widget.Toast
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.elverel.stepcount.R
import com.elverel.stepcount.activitys.EventLeaderboardActivity
import com.shashank.sony.fancytoastlib.FancyToast

class LeaderboardRefreshListener(private val activity: EventLeaderboardActivity) : SwipeRefreshLayout.OnRefreshListener {

    override fun onRefresh() {
        // Any exception from the connectivity lookup leaves this false, which routes the refresh
        // to the toast branch.
        var isInternetPresent = false

        try {
            val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            if (cm.activeNetworkInfo != null && cm.activeNetworkInfo!!.isAvailable) {
                isInternetPresent = cm.activeNetworkInfo!!.isConnected
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (isInternetPresent) {
            activity.fetchLeaderboard()
        } else {
            val message = activity.resources.getString(R.string.txtNoInternet)
            try {
                // Failures while showing the toast are only printed rather than propagated out of
                // onRefresh.
                FancyToast.makeText(activity, message, Toast.LENGTH_SHORT, 3, false).show()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }
}
