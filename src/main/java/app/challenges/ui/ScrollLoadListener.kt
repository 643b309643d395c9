/*
 * Loads the next page of the fragment's transactions when its NestedScrollView is scrolled to the
 * bottom. Each scroll event compares the content's bottom edge with the visible bottom edge. At
 * the end of the content, and only when the device is online and the fragment is not on its last
 * page, it advances the page and requests that page.
 */
package app.challenges.ui

import android.content.Context
import android.net.ConnectivityManager
import android.view.ViewTreeObserver

internal class ScrollLoadListener(private val fragment: EditProfileFragment) :
    ViewTreeObserver.OnScrollChangedListener {
    override fun onScrollChanged() {
        val view = fragment.nestedScrollView.getChildAt(0)
        // With a content bottom of 2000, a view height of 800 and a scrollY of 1200, diff is 0, so
        // the bottom has been reached.
        val diff = view.bottom - (fragment.nestedScrollView.height + fragment.nestedScrollView.scrollY)
        if (diff <= 0) {
            try {
                val context = fragment.requireContext()
                val isOnline = try {
                    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    connectivityManager.activeNetworkInfo != null && connectivityManager.activeNetworkInfo!!.isAvailable && connectivityManager.activeNetworkInfo!!.isConnected
                } catch (e: Exception) {
                    e.printStackTrace()
                    false
                }
                if (isOnline) {
                    if (!fragment.isLastPage) {
                        fragment.apply {
                            // The page number is advanced before the request, so loadTransactions
                            // gets the new page.
                            page++
                            loadTransactions(transactionType, page, false)
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
