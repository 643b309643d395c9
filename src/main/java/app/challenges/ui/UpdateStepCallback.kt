package app.challenges.ui

import android.util.Log
import app.util.AuthHelper
import com.elverel.stepcount.activitys.MainActivity
import com.elverel.stepcount.model.UpdateTodayStep
import com.shashank.sony.fancytoastlib.FancyToast
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Receives the payment request result for EditProfileFragment. The fragment's progress dialog is
 * dismissed whether the call succeeds or fails.
 */
internal class UpdateStepCallback constructor(private val fragment: EditProfileFragment) : Callback<UpdateTodayStep?> {

    override fun onFailure(call: Call<UpdateTodayStep?>, t: Throwable) {
        //hide dialog
        fragment.progressDialog.dismiss()

        //exception on call this api
        Log.d("EditProfile", t.message.toString())

        val mContext = fragment.requireContext()
        try {
            FancyToast.makeText(mContext, "something went wrong. please try again.", 0, 3, false).show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onResponse(call: Call<UpdateTodayStep?>, response: Response<UpdateTodayStep?>) {
        try {

            //hide dialog
            fragment.progressDialog.dismiss()

            // On status 1, the form is cleared and the profile is reloaded. The transaction
            // spinner goes back to its first entry with transactionType 1, which is passed to
            // setupTransactionSpinner.
            if (response.body()!!.status == 1) {

                val mContext = fragment.requireContext()
                val msg = response.body()!!.msg
                try {
                    FancyToast.makeText(mContext, msg, 0, 1, false).show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                fragment.resetFields()

                fragment.refreshBalance()

                //reset spinner selection
                fragment.spinnerTransaction.setSelection(0)
                fragment.transactionType = 1

                //set default text in spinner
                fragment.updateSpinnerText("")

                //setup transaction spinner
                fragment.setupTransactionSpinner(fragment.transactionList, fragment.transactionType, true)

            } else {
                // Status 2 signs out, shows the server message and opens the sign-in sheet. Every
                // other status only shows the server message.
                if (response.body()!!.status == 2) {
                    AuthHelper(fragment.requireContext()).signOut(1)
                    val mContext = fragment.requireContext()
                    val msg = response.body()!!.msg
                    try {
                        FancyToast.makeText(mContext, msg, 0, 3, false).show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    //show sign in sheet
                    (fragment.activity as MainActivity).showSignInSheet()
                } else {
                    val mContext = fragment.requireContext()
                    val msg = response.body()!!.msg
                    try {
                        FancyToast.makeText(mContext, msg, 0, 3, false).show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }
}
