/*
 * Handles a click on the payment dialog's confirm button. It checks whether the device has an
 * active, available and connected network. If it does, it closes the dialog and shows the
 * fragment's progress dialog. It then builds a JSON body from stored preferences and the
 * fragment's input fields, sends it through ApiClient.apiService.paymentRequest, and passes the
 * result to UpdateStepCallback. If the device is offline, the dialog stays open and a no-internet
 * toast is shown.
 */
package app.challenges.ui

import android.app.Dialog
import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import android.view.View
import android.widget.Toast
import app.api.ApiClient
import app.util.ApiConstants
import com.google.gson.JsonParser
import com.elverel.stepcount.R
import com.shashank.sony.fancytoastlib.FancyToast
import org.json.JSONObject

internal class PaymentClickListener(private val fragment: EditProfileFragment, private val dialog: Dialog) :
    View.OnClickListener {
    override fun onClick(v: View) {
        val context = fragment.requireContext()
        val isOnline = try {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            connectivityManager.activeNetworkInfo != null && connectivityManager.activeNetworkInfo!!.isAvailable && connectivityManager.activeNetworkInfo!!.isConnected
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
        if (isOnline) {
            // The dialog is dismissed only once the network check passes, so an offline click
            // leaves it on screen for another try.
            dialog.dismiss()
            try {
                fragment.progressDialog.show()
                Log.d("MobileNo", "${fragment.spinnerCountryCode.selectedItem}${fragment.mobileNumberInput.text.toString().trim()}")
                val jsonParams = JSONObject()
                val sharedPreferences =
                    fragment.requireContext().getSharedPreferences("StepUp", Context.MODE_PRIVATE)
                // Both preference reads fall back to an empty string, so a missing user id or
                // device token is still sent as "".
                var userId: String? = ""
                try {
                    userId = sharedPreferences.getString("userid", "")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                jsonParams.put("UserId", userId)
                val sharedPreferences1 =
                    fragment.requireContext().getSharedPreferences("StepUp", Context.MODE_PRIVATE)
                var deviceToken: String? = ""
                try {
                    deviceToken = sharedPreferences1.getString("device_token", "")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                jsonParams.put("DeviceToken", deviceToken)
                jsonParams.put("ApiSecret", ApiConstants.apiSecret)
                // The amount is sent as a number. Empty or non-numeric text makes toInt throw, and
                // the outer catch then skips the request.
                jsonParams.put("Amount", fragment.amountInput.text.toString().trim().toInt())
                // The fragment's selected payment type chooses both the phone field and the code
                // sent. For type 0, the spinner's country code is joined directly to the trimmed
                // number and sent with code "1". Type 1 sends the second field with code "2". Type
                // 2 sends the third field with code "4". Any other value sends both fields as
                // empty strings.
                when (fragment.selectedPaymentType) {
                    0 -> {
                        jsonParams.put(
                            "MobileNo",
                            "${fragment.spinnerCountryCode.selectedItem}${fragment.mobileNumberInput.text.toString().trim()}"
                        )
                        jsonParams.put("PaymentType", "1")
                    }
                    1 -> {
                        jsonParams.put(
                            "MobileNo",
                            fragment.secondMobileInput.text.toString().trim()
                        )
                        jsonParams.put("PaymentType", "2")
                    }
                    2 -> {
                        jsonParams.put(
                            "MobileNo",
                            fragment.thirdMobileInput.text.toString().trim()
                        )
                        jsonParams.put("PaymentType", "4")
                    }
                    else -> {
                        jsonParams.put("MobileNo", "")
                        jsonParams.put("PaymentType", "")
                    }
                }
                jsonParams.put("Country", "India")
                // The JSONObject is turned into a Gson tree through its string form. A null
                // call throws, and the catch below handles it.
                val call = ApiClient.apiService
                    .paymentRequest(JsonParser().parse(jsonParams.toString()))!!
                // The call runs asynchronously, and UpdateStepCallback receives the fragment so it
                // can handle the reply.
                call.enqueue(UpdateStepCallback(fragment))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // This is the offline branch: no request is built and the progress dialog is not
            // shown.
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
    }
}
