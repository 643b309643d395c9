/*
 * Handles a pull-to-refresh on the step-count screen. If the device is offline or the user is not
 * signed in, it stops the spinner, then shows either a toast or the main activity's sign-in sheet.
 * Otherwise it compares today's day of the year with the day saved in the fragment's stepStore. It
 * uploads steps, resetting the counters when the day has changed, then calls fetchChallenges.
 */
package app.challenges.ui

import android.content.Context
import android.net.ConnectivityManager
import android.widget.Toast
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.util.AuthHelper
import com.elverel.stepcount.R
import com.elverel.stepcount.activitys.MainActivity
import com.shashank.sony.fancytoastlib.FancyToast
import java.util.Calendar

internal class StepRefreshListener(private val fragment: StepCountFragment) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        try {
            val isOnline = try {
                val connectivityManager = fragment.requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                connectivityManager.activeNetworkInfo != null && connectivityManager.activeNetworkInfo!!.isAvailable && connectivityManager.activeNetworkInfo!!.isConnected
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }

            if (isOnline) {
                val authHelper = AuthHelper(fragment.requireContext())
                if (authHelper.isSignedIn()) {
                    fragment.apply {
                        // The saved day is read from stepStore on each refresh, so the comparison
                        // below uses the stored value.
                        savedDay = stepStore.days
                        val currentCal = Calendar.getInstance()
                        // Any difference counts as a new day, including the year wrap from 365 to
                        // 1.
                        val currentDay = currentCal[Calendar.DAY_OF_YEAR]

                        // A new day started: upload the rest of yesterday's steps and reset the counters
                        if (currentDay != savedDay) {
                            // For example, with totalSteps 5000 and todaySteps 3000, 2000 steps
                            // are uploaded.
                            val stepsToUpload = totalSteps - todaySteps
                            uploadTodaySteps(stepsToUpload)
                            // With stepStore.steps 5200 and todaySteps 3000, the new total is
                            // 2200. It is written back to stepStore along with the current day, so
                            // the next refresh on the same day takes the else branch.
                            totalSteps = stepStore.steps - todaySteps
                            validSteps = 0
                            stepStore.steps = totalSteps
                            stepStore.days = currentDay
                        } else {
                            // On the same day, the full running total is uploaded.
                            uploadTodaySteps(totalSteps)
                        }
                    }
                    // Challenges are fetched after the step branch has run, whether or not the day
                    // changed.
                    fragment.fetchChallenges()
                } else {
                    // The spinner is stopped before the sign-in sheet opens, since no load
                    // follows.
                    fragment.refreshHome.isRefreshing = false
                    (fragment.activity as MainActivity).showSignInSheet()
                }
            } else {
                fragment.refreshHome.isRefreshing = false
                val toastContext = fragment.requireContext()
                val message = fragment.resources.getString(R.string.txtNoInternet)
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
        } catch (e: Exception) {
            // This catches requireContext failures, an unset stepStore and the MainActivity cast. The
            // spinner is stopped, since no answer will stop it.
            e.printStackTrace()
            fragment.refreshHome.isRefreshing = false
        }
    }
}
