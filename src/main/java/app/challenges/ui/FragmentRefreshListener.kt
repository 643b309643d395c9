/*
 * Turns each pull on the live-challenges list into either a reload by the fragment or an immediate
 * stop with a no-internet toast. Any exception during the connectivity check, such as
 * requireContext on a fragment that is not attached, is treated as offline.
 */
package app.challenges.ui

import android.content.Context
import android.net.ConnectivityManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.elverel.stepcount.R
import com.shashank.sony.fancytoastlib.FancyToast

/**
 * Pull-to-refresh for LiveChallengesFragment. When online, reloadChallenges runs. Offline, the
 * spinner is stopped here because no load will clear it.
 */
class FragmentRefreshListener(private val fragment: LiveChallengesFragment) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        val isConnected = try {
            val connMgr = fragment.requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // A null network info ends the test at the first && before any !! runs, and the other
            // two checks must both be true.
            connMgr.activeNetworkInfo != null && connMgr.activeNetworkInfo!!.isAvailable && connMgr.activeNetworkInfo!!.isConnected
        } catch (e: Exception) { e.printStackTrace(); false }

        if (isConnected) {
            fragment.reloadChallenges()
        } else {
            // The spinner is stopped before the toast, so it ends even if showing the toast
            // throws.
            fragment.refreshChallenges.isRefreshing = false
            try {
                FancyToast.makeText(fragment.requireContext(), fragment.resources.getString(R.string.txtNoInternet), 0, 3, false).show()
            } catch (e: Exception) { e.printStackTrace() }
        }
    }
}
