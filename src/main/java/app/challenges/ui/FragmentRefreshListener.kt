package app.challenges.ui

import android.content.Context
import android.net.ConnectivityManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.elverel.stepcount.R
import lib.toast.ToastHelper

/**
 * Pull-to-refresh for ChallengeLiveFragment. When online, reloadChallenges runs. Offline, the
 * spinner is stopped here because no load will clear it.
 */
class FragmentRefreshListener(private val fragment: ChallengeLiveFragment) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        val isConnected = try {
            val connMgr = fragment.requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            connMgr.activeNetworkInfo != null && connMgr.activeNetworkInfo!!.isAvailable && connMgr.activeNetworkInfo!!.isConnected
        } catch (e: Exception) { e.printStackTrace(); false }

        if (isConnected) {
            fragment.reloadChallenges()
        } else {
            fragment.getRefreshLayout().isRefreshing = false
            try {
                ToastHelper.showToast(fragment.requireContext(), fragment.resources.getString(R.string.txtNoInternet), 0, 3, false).show()
            } catch (e: Exception) { e.printStackTrace() }
        }
    }
}
