/*
 * Checks connectivity and then each address field in turn on a save tap. Every field is trimmed
 * before it is checked, and the first rule that fails decides the single message shown. The
 * activity's saveAddress runs only when all rules pass.
 */
package app.ui.listeners

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.Toast
import com.elverel.stepcount.R
import com.elverel.stepcount.activitys.ManageAddressActivity
import com.shashank.sony.fancytoastlib.FancyToast

/**
 * Click handler for saving the address form. It validates the fields, then calls saveAddress.
 */
class ManageAddressSaveListener(private val activity: ManageAddressActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        try {
            var isInternetPresent = false

            try {
                val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                if (cm.activeNetworkInfo != null && cm.activeNetworkInfo!!.isAvailable) {
                    isInternetPresent = cm.activeNetworkInfo!!.isConnected
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Assigned once on every path that reaches the toast, which is why a val works; the
            // saving branch returns instead.
            val message: String
            if (isInternetPresent) {
                // Order matters: basic address, area, city, pin code, state, then contact number.
                // For example, with both area and city empty, only the Area message is shown.
                if (activity.basicAddressInput.text.toString().trim() == "") {
                    message = "Please enter Basic Address."
                } else if (activity.areaInput.text.toString().trim() == "") {
                    message = "Please enter Area."
                } else if (activity.cityInput.text.toString().trim() == "") {
                    message = "Please enter City."
                } else if (activity.pinCodeInput.text.toString().trim() == "") {
                    message = "Please enter Pin Code."
                } else if (activity.stateInput.text.toString().trim() == "") {
                    message = "Please enter State."
                } else if (activity.contactNoInput.text.toString().trim() == "") {
                    message = "Please enter Contact No."
                } else if (activity.contactNoInput.text.toString().trim().length != 10) {
                    message = "Please enter valid Contact No."
                } else {
                    activity.saveAddress()
                    return
                }
            } else {
                message = activity.resources.getString(R.string.txtNoInternet)
            }
            FancyToast.makeText(activity, message, Toast.LENGTH_SHORT, 3, false).show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
