package app.challenges.ui

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import com.elverel.stepcount.R
import com.elverel.stepcount.activitys.EditProfileActivity
import com.shashank.sony.fancytoastlib.FancyToast

/**
 * The fragment property is the owning ProfileFragment. Clicking opens EditProfileActivity only when
 * a connected network is present; otherwise it shows the no-internet message. requireContext
 * throws if the fragment is detached.
 */
internal class EditProfileClickListener(val fragment: ProfileFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        val context = fragment.requireContext()
        val isOnline = try {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            connectivityManager.activeNetworkInfo != null &&
                connectivityManager.activeNetworkInfo!!.isAvailable &&
                connectivityManager.activeNetworkInfo!!.isConnected
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
        if (isOnline) {
            val intent = Intent(fragment.requireContext(), EditProfileActivity::class.java)
            fragment.startActivity(intent)
        } else {
            val mContext = fragment.requireContext()
            val message = fragment.resources.getString(R.string.txtNoInternet)
            try {
                FancyToast.makeText(mContext, message, 0, 3, false).show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
