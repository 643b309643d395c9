/*
 * On each tap, checks connectivity and then sign-in, builds the ApiSecret, UserId and DeviceToken
 * body from the StepUp preferences, and requests getNotifications. ApiClient posts the answers to
 * the main thread, so the callbacks can touch views directly. Status 1 shows a dialog and, when
 * the fragment's notificationEnabled is 1, hides fragment.notifyUser and sets that flag to 0;
 * those two fields are the state this listener shares with StepCountFragment. Status 2 signs the
 * user out and opens the sign-in sheet, and any other status shows the server's message.
 */
package app.challenges.ui

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.api.ApiClient
import app.util.ApiConstants
import app.util.AuthHelper
import com.elverel.stepcount.R
import com.elverel.stepcount.activitys.MainActivity
import com.elverel.stepcount.model.NotificationList
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.shashank.sony.fancytoastlib.FancyToast
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The home page's bell: shows the user's notifications in a dialog and clears the dot.
 */
class NotificationClickListener(private val fragment: StepCountFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        try {
            val context = fragment.requireContext()
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val netInfo = connectivityManager.activeNetworkInfo
            // A missing network, or one that is unavailable or not connected, stops the tap with a
            // toast, and no request is made.
            if (netInfo == null || !netInfo.isAvailable || !netInfo.isConnected) {
                FancyToast.makeText(context, context.getString(R.string.txtNoInternet), Toast.LENGTH_SHORT, 3, false).show()
                return
            }
            // A signed-out user gets the sign-in sheet instead of a request.
            if (!AuthHelper(context).isSignedIn()) {
                (fragment.requireActivity() as MainActivity).showSignInSheet()
                return
            }
            // Keys missing from the StepUp preferences give "" for UserId and DeviceToken.
            val prefs = context.getSharedPreferences("StepUp", Context.MODE_PRIVATE)
            val jsonObject = JSONObject()
            jsonObject.put("ApiSecret", ApiConstants.apiSecret)
            jsonObject.put("UserId", prefs.getString("userid", ""))
            jsonObject.put("DeviceToken", prefs.getString("device_token", ""))
            val call: Call<NotificationList> =
                ApiClient.apiService.getNotifications(JsonParser().parse(jsonObject.toString()) as JsonObject)
            call.enqueue(object : Callback<NotificationList> {
                override fun onResponse(call: Call<NotificationList>, response: Response<NotificationList>) {
                    try {
                        // The body is null for an error response, and then no branch runs, so
                        // nothing is shown.
                        val data = response.body()
                        if (data?.status == 1) {
                            // A null info list is treated as empty, which shows the
                            // no-notifications message.
                            showNotifications(data.info ?: emptyList())
                            // The flag and the dot are reset only when the flag is 1; later taps
                            // leave them alone.
                            if (fragment.notificationEnabled == 1) {
                                fragment.notifyUser.visibility = View.GONE
                                fragment.notificationEnabled = 0
                            }
                        } else if (data?.status == 2) {
                            AuthHelper(fragment.requireContext()).signOut(1)
                            FancyToast.makeText(fragment.requireContext(), data.msg, Toast.LENGTH_SHORT, 3, false).show()
                            (fragment.requireActivity() as MainActivity).showSignInSheet()
                        } else if (data != null) {
                            FancyToast.makeText(fragment.requireContext(), data.msg, Toast.LENGTH_SHORT, 3, false).show()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<NotificationList>, t: Throwable) {
                    t.printStackTrace()
                    // requireContext throws once the fragment is detached, so the failure toast
                    // has its own try.
                    try {
                        FancyToast.makeText(fragment.requireContext(), "something went wrong. please try again.", Toast.LENGTH_SHORT, 3, false).show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showNotifications(list: List<NotificationList.Notification>) {
        val builder = AlertDialog.Builder(fragment.requireContext())
            .setTitle(R.string.home_notifications)
            .setPositiveButton(R.string.home_close, null)
        if (list.isEmpty()) {
            builder.setMessage(R.string.home_no_notifications)
        } else {
            // Each notification becomes one item of three lines (title, message and date), and the
            // items have no click action.
            builder.setItems(list.map { it.title + "\n" + it.message + "\n" + it.date }.toTypedArray(), null)
        }
        builder.show()
    }
}
