/*
 * Validates the edit-profile form on submit and starts the upload only when a network is connected
 * and every required field is filled. Otherwise it shows one FancyToast naming the first problem
 * found.
 */
package app.ui.listeners

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.Toast
import com.elverel.stepcount.R
import com.elverel.stepcount.activitys.EditProfileActivity
import com.shashank.sony.fancytoastlib.FancyToast

class EditProfileSubmitListener(private val activity: EditProfileActivity) : View.OnClickListener {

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

            var message: String
            // Fields are checked in the order name, date of birth, gender, and only the first
            // empty one is reported. Name and gender are trimmed, so whitespace-only input counts
            // as empty, while dob is compared exactly as stored on the activity.
            if (isInternetPresent) {
                if (activity.nameInput.text.toString().trim() == "") {
                    message = "Please enter Name."
                } else if (activity.dob == "") {
                    message = "Please select Date of Birth."
                } else if (activity.genderInput.text.toString().trim() == "") {
                    message = "Please select Gender."
                } else {
                    // Returning here skips the toast, so a successful validation shows no message.
                    activity.uploadProfile()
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
