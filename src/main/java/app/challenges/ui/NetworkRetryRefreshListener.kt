/*
 * Handles a pull-to-refresh on the completed-challenges fragment. It checks whether the
 * ConnectivityManager reports an active network that is available and connected, and any exception
 * during that check counts as offline. When online, loading is handed to
 * fragment.checkConnectionAndLoad. When offline, the refreshChallenges layout's spinner is stopped
 * and a no-internet toast is shown.
 */
package app.challenges.ui

import android.content.Context
import android.net.ConnectivityManager
import android.widget.Toast
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.elverel.stepcount.R
import com.shashank.sony.fancytoastlib.FancyToast

internal class NetworkRetryRefreshListener(private val fragment: CompletedChallengesFragment) :
    SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        val context = fragment.requireContext()
        val isOnline = try {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            connectivityManager.activeNetworkInfo != null && connectivityManager.activeNetworkInfo!!.isAvailable && connectivityManager.activeNetworkInfo!!.isConnected
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
        if (isOnline) {
            fragment.checkConnectionAndLoad()
        } else {
            // No load starts on this path, so the spinner has to be turned off here.
            fragment.refreshChallenges.isRefreshing = false
            val toastContext = fragment.requireContext()
            val message = fragment.resources.getString(R.string.txtNoInternet)
            // Toast errors are logged and never passed on to the swipe layout.
            try {
                FancyToast.makeText(
                    toastContext,
                    message,
                    Toast.LENGTH_SHORT,
                    3,
                    false
                ).show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
