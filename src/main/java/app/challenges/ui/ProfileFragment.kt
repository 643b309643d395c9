/*
 * Shows the account's name, email and photo, loaded from getAccountInfo by refresh. refresh runs
 * whenever setUserVisibleHint reports the tab visible and its view exists. The buttons open the
 * profile editor, ManageAddressActivity or signOut. The companion reference holds the latest
 * instance whose view was created, and signOut reaches the host through MainActivity.reference.
 */
package app.challenges.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.api.ApiClient
import app.util.ApiConstants
import app.util.AuthHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.elverel.stepcount.R
import com.elverel.stepcount.activitys.MainActivity
import com.elverel.stepcount.activitys.ManageAddressActivity
import com.elverel.stepcount.model.GetAccountInfo
import com.elverel.stepcount.utils.Utils
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.shashank.sony.fancytoastlib.FancyToast
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The profile tab: the saved name, email and photo, and the buttons to edit the profile, manage the
 * address and sign out.
 */
class ProfileFragment : Fragment() {

    lateinit var profileImage: ImageView
    lateinit var txtName: TextView
    lateinit var txtEmail: TextView

    companion object {
        /**
         * Set only in onViewCreated, so reading it before any profile view has been created throws
         * UninitializedPropertyAccessException.
         */
        lateinit var reference: ProfileFragment
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        try {
            // Overwritten on each view creation, so it points to the newest instance.
            reference = this
            profileImage = view.findViewById(R.id.imgProfile)
            txtName = view.findViewById(R.id.txtName)
            txtEmail = view.findViewById(R.id.txtEmail)
            view.findViewById<Button>(R.id.btnEditProfile).setOnClickListener(EditProfileClickListener(this))
            view.findViewById<Button>(R.id.btnManageAddress).setOnClickListener {
                startActivity(Intent(requireContext(), ManageAddressActivity::class.java))
            }
            // The button signs out with 0, while refresh uses 1 after a status-2 answer.
            view.findViewById<Button>(R.id.btnSignOut).setOnClickListener { signOut(0) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** The profile is loaded each time the tab becomes visible. */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // super is called on every change of the hint, unlike in EditProfileFragment.
        super.setUserVisibleHint(isVisibleToUser)
        // onViewCreated never calls refresh itself, so a hint that arrives before the view exists
        // loads nothing.
        if (isVisibleToUser && view != null) {
            refresh()
        }
    }

    /** Signs out and returns to Home with the sign-in sheet. */
    fun signOut(showMessage: Int) {
        try {
            AuthHelper(requireContext()).signOut(showMessage)
            // Works through the static MainActivity.reference rather than this fragment's
            // activity. It refreshes the fragments before switching to tab 0 and showing the
            // sheet.
            val main = MainActivity.reference
            main.refreshFragments()
            main.bottombar.setSelectedTab(0)
            main.showSignInSheet()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun refresh() {
        try {
            // Returns quietly, without a toast, when offline or signed out.
            if (!Utils.isNetworkConnected(requireContext()) || !AuthHelper(requireContext()).isSignedIn()) {
                return
            }
            // Mode 0 is Context.MODE_PRIVATE, the same StepUp file the other screens read.
            val prefs = requireContext().getSharedPreferences("StepUp", 0)
            val jsonObject = JSONObject()
            jsonObject.put("ApiSecret", ApiConstants.apiSecret)
            jsonObject.put("UserId", prefs.getString("userid", ""))
            jsonObject.put("DeviceToken", prefs.getString("device_token", ""))
            ApiClient.apiService.getAccountInfo(JsonParser().parse(jsonObject.toString()) as JsonObject)
                .enqueue(object : Callback<GetAccountInfo> {
                    override fun onResponse(call: Call<GetAccountInfo>, response: Response<GetAccountInfo>) {
                        try {
                            val data = response.body()
                            if (data?.status == 1) {
                                txtName.text = data.info.name
                                txtEmail.text = data.info.email
                                // Glide.with(this fragment) ties the load to the fragment's
                                // lifecycle. The user icon is shown as a placeholder while the
                                // photo loads.
                                Glide.with(this@ProfileFragment).load(data.info.profileImage)
                                    .apply(RequestOptions().placeholder(R.drawable.ic_user_svg)).into(profileImage)
                            } else if (data != null) {
                                FancyToast.makeText(requireContext(), data.msg, Toast.LENGTH_SHORT, 3, false).show()
                                // Status 2: the server does not know this user any more.
                                if (data.status == 2) {
                                    signOut(1)
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    // Failures are only printed, and the fields keep whatever they showed before.
                    override fun onFailure(call: Call<GetAccountInfo>, t: Throwable) {
                        t.printStackTrace()
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
