package app.challenges.ui

import android.content.Context
import android.net.ConnectivityManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.util.AuthHelper
import com.elverel.stepcount.R

/**
 * Pull-to-refresh for ChallengesPageFragment. When online and signed in, it reloads both
 * challenges and steps.
 */
class ChallengesRefreshListener2(val fragment: ChallengesPageFragment) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        val context = fragment.requireContext()
        val hasInternet = try {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            connectivityManager.activeNetworkInfo != null && connectivityManager.activeNetworkInfo!!.isAvailable && connectivityManager.activeNetworkInfo!!.isConnected
        } catch (ex: Exception) {
            ex.printStackTrace()
            false
        }
        if (hasInternet) {
            val helper = AuthHelper(fragment.requireContext())
            if (helper.isSignedIn()) {
                fragment.reloadChallenges()
                fragment.reloadSteps()
            } else {
                // No load starts in this branch, so the spinner must be stopped here or it keeps
                // spinning.
                fragment.refreshLayout.isRefreshing = false
            }
        } else {
            // Offline, the spinner is stopped and the no-internet message is shown instead of
            // loading.
            fragment.refreshLayout.isRefreshing = false
            val toastContext = fragment.requireContext()
            val message = this.fragment.resources.getString(R.string.txtNoInternet)
            try {
                h.k.a.a.a.a(toastContext, message, 0, 3, false).show()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }
}
