/*
 * Handles a pull on the step screen's refresh layout: it checks the active network first, then the
 * sign-in state, and only then asks the fragment to fetch both challenges and account info. When
 * offline or signed out, no fetch starts, so the spinner on refreshHome is switched off here;
 * offline, a no-internet toast is also shown.
 */
package app.challenges.ui

import android.content.Context
import android.net.ConnectivityManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.util.AuthHelper
import com.elverel.stepcount.R
import com.shashank.sony.fancytoastlib.FancyToast

/**
 * Pull-to-refresh for StepCountFragment. When online and signed in, it reloads both
 * challenges and steps.
 */
class ChallengesRefreshListener2(val fragment: StepCountFragment) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        val context = fragment.requireContext()
        val hasInternet = try {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // The two !! reads are guarded by the null check before them, and an active network
            // that is not available or not connected also counts as offline.
            connectivityManager.activeNetworkInfo != null && connectivityManager.activeNetworkInfo!!.isAvailable && connectivityManager.activeNetworkInfo!!.isConnected
        } catch (ex: Exception) {
            // A failed connectivity lookup or cast is treated as no internet, so the pull goes
            // down the offline branch instead of crashing.
            ex.printStackTrace()
            false
        }
        if (hasInternet) {
            val helper = AuthHelper(fragment.requireContext())
            if (helper.isSignedIn()) {
                // Both fetches start one after the other, and this branch leaves the spinner
                // running.
                fragment.fetchChallenges()
                fragment.fetchAccountInfo()
            } else {
                fragment.refreshHome.isRefreshing = false
            }
        } else {
            fragment.refreshHome.isRefreshing = false
            val toastContext = fragment.requireContext()
            val message = this.fragment.resources.getString(R.string.txtNoInternet)
            try {
                // The toast has its own try, so a failure here cannot undo the spinner reset
                // above.
                FancyToast.makeText(toastContext, message, 0, 3, false).show()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }
}
