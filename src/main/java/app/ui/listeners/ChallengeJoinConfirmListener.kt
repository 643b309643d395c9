/*
 * Runs when the join confirmation dialog's button is pressed. With a connection it cancels the
 * dialog, shows the activity's progress dialog and posts a join request; without one it only shows
 * a no-internet toast. The request body is built from ApiConstants values and the StepUp
 * preferences. The reply is handled asynchronously by ProfileUpdateCallback, which receives the
 * same activity.
 */
package app.ui.listeners

import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.widget.Toast
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.elverel.stepcount.R
import com.elverel.stepcount.activitys.EventDetailActivity
import com.shashank.sony.fancytoastlib.FancyToast
import app.util.ApiConstants
import app.api.ApiClient
import org.json.JSONObject

class ChallengeJoinConfirmListener(private val activity: EventDetailActivity) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, which: Int) {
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
            // Cancelled only on the connected path, before the request body is built.
            di.cancel()

            try {
                activity.progressDialog.show()
                val obj = JSONObject()

                obj.put("ApiSecret", ApiConstants.apiSecret)

                val pref = activity.getSharedPreferences("StepUp", Context.MODE_PRIVATE)
                val editor = pref.edit()
                // Falls back to an empty string when the preference is absent or the read throws,
                // so a UserId key is still put into the body.
                var uid: String? = ""
                try {
                    uid = pref.getString("userid", "")
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                obj.put("UserId", uid)

                val pref1 = activity.getSharedPreferences("StepUp", Context.MODE_PRIVATE)
                val editor1 = pref1.edit()
                // Same fallback as the user id: a missing device token is sent as an empty string.
                var device_token: String? = ""
                try {
                    device_token = pref1.getString("device_token", "")
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                obj.put("DeviceToken", device_token)

                // CID comes from the shared challenge; a null challenge throws here, and the outer
                // catch ends the method before anything is enqueued.
                obj.put("CID", ApiConstants.challenge!!.getID())

                val mApiService = ApiClient.apiService!!
                val jsonParser = JsonParser()
                // Round-trips through the JSON text to turn the org.json object into the Gson
                // JsonObject that joinChallenge takes.
                val gsonObject = jsonParser.parse(obj.toString()) as JsonObject
                val call = mApiService.joinChallenge(gsonObject)
                call!!.enqueue(ProfileUpdateCallback(activity))
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            val message = activity.resources.getString(R.string.txtNoInternet)
            try {
                FancyToast.makeText(activity, message, Toast.LENGTH_SHORT, 3, false).show()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }
}
