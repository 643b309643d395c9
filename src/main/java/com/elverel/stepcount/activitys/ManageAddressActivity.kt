/*
 * Lets the user view and edit a postal address. onCreate wires the back and save buttons and loads
 * the current address through getAccountInfo, or closes with a toast when there is no network.
 * saveAddress sends the six trimmed fields with updateAddress and closes on success. Both calls
 * build their body with userJson and share answerFailed for refusals and requestFailed for
 * transport errors, so the progress dialog opened before each call is closed on every path.
 */
package com.elverel.stepcount.activitys

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.api.ApiClient
import app.ui.listeners.ManageAddressSaveListener
import app.util.ApiConstants
import app.util.AuthHelper
import app.util.LoadingDialog
import com.elverel.stepcount.R
import com.elverel.stepcount.listeners.BackClickListener
import com.elverel.stepcount.model.GetAccountInfo
import com.elverel.stepcount.model.UpdateProfile
import com.elverel.stepcount.utils.Utils
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.shashank.sony.fancytoastlib.FancyToast
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** The user's postal address: shown from the server, saved back with updateAddress. */
class ManageAddressActivity : AppCompatActivity() {

    /**
     * Public so outside listeners can reach the fields; all of them are assigned at the start of
     * onCreate.
     */
    lateinit var basicAddressInput: EditText
    lateinit var areaInput: EditText
    lateinit var cityInput: EditText
    lateinit var pinCodeInput: EditText
    lateinit var stateInput: EditText
    lateinit var contactNoInput: EditText
    lateinit var progressDialog: LoadingDialog

    /**
     * Every view is looked up before the network check, so the save button is wired even when the
     * screen is about to close.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_address)
        try {
            basicAddressInput = findViewById(R.id.etBasicAddress)
            areaInput = findViewById(R.id.etArea)
            cityInput = findViewById(R.id.etCity)
            pinCodeInput = findViewById(R.id.etPinCode)
            stateInput = findViewById(R.id.etState)
            contactNoInput = findViewById(R.id.etContactNo)
            progressDialog = LoadingDialog(this)
            findViewById<View>(R.id.btnBack).setOnClickListener(BackClickListener(this))
            findViewById<View>(R.id.btnSave).setOnClickListener(ManageAddressSaveListener(this))
            // With no connection the screen closes at once and no request is made.
            if (Utils.isNetworkConnected(this)) {
                fetchAddress()
            } else {
                FancyToast.makeText(this, resources.getString(R.string.txtNoInternet), Toast.LENGTH_SHORT, 3, false).show()
                finish()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** A request body with the user's keys. */
    private fun userJson(): JSONObject {
        // Mode 0 is Context.MODE_PRIVATE, and StepUp is the same preferences file
        // EventLeaderboardActivity reads the keys from.
        val prefs = getSharedPreferences("StepUp", 0)
        val json = JSONObject()
        json.put("ApiSecret", ApiConstants.apiSecret)
        // Missing user id or device token entries are sent as empty strings.
        json.put("UserId", prefs.getString("userid", ""))
        json.put("DeviceToken", prefs.getString("device_token", ""))
        return json
    }

    /**
     * Shows the progress dialog, then fills the six fields from the account reply. On a refusal it
     * hands the status to answerFailed.
     */
    private fun fetchAddress() {
        try {
            progressDialog.show()
            ApiClient.apiService.getAccountInfo(JsonParser().parse(userJson().toString()) as JsonObject)
                .enqueue(object : Callback<GetAccountInfo> {
                    override fun onResponse(call: Call<GetAccountInfo>, response: Response<GetAccountInfo>) {
                        try {
                            progressDialog.dismiss()
                            // A null body throws and is printed by the catch; the progress dialog
                            // has already been dismissed above.
                            val data = response.body()!!
                            if (data.status == 1) {
                                val address = data.info.address
                                // An account with no stored address leaves all six fields empty
                                // for the user to fill in.
                                if (address != null) {
                                    basicAddressInput.setText(address.basicAddress)
                                    areaInput.setText(address.area)
                                    cityInput.setText(address.city)
                                    pinCodeInput.setText(address.pinCode)
                                    stateInput.setText(address.state)
                                    contactNoInput.setText(address.contactNo)
                                }
                            } else {
                                answerFailed(data.status, data.msg)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    // The onFailure calls in fetchAddress and saveAddress both go through
                    // requestFailed, which closes the dialog and shows the same error.
                    override fun onFailure(call: Call<GetAccountInfo>, t: Throwable) {
                        requestFailed(t)
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Adds the six address fields to the user keys and posts them with updateAddress. It is public
     * so the save listener can call it on this activity.
     */
    fun saveAddress() {
        try {
            progressDialog.show()
            val json = userJson()
            // Each value is trimmed before sending. Empty fields are still sent, as empty strings,
            // because no check happens here.
            json.put("BasicAddress", basicAddressInput.text.toString().trim())
            json.put("Area", areaInput.text.toString().trim())
            json.put("City", cityInput.text.toString().trim())
            json.put("PinCode", pinCodeInput.text.toString().trim())
            json.put("State", stateInput.text.toString().trim())
            json.put("ContactNo", contactNoInput.text.toString().trim())
            // The JSON goes through its string form into a Gson JsonObject, the type the API
            // method takes.
            ApiClient.apiService.updateAddress(JsonParser().parse(json.toString()) as JsonObject)
                .enqueue(object : Callback<UpdateProfile> {
                    override fun onResponse(call: Call<UpdateProfile>, response: Response<UpdateProfile>) {
                        try {
                            progressDialog.dismiss()
                            val data = response.body()!!
                            if (data.status == 1) {
                                FancyToast.makeText(this@ManageAddressActivity, data.msg, Toast.LENGTH_SHORT, 1, false).show()
                                // The screen closes only after the server confirms the save; on
                                // any other answer the user's edits stay in the fields.
                                finish()
                            } else {
                                // Refusals here are handled the same way as refusals when loading.
                                answerFailed(data.status, data.msg)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun onFailure(call: Call<UpdateProfile>, t: Throwable) {
                        requestFailed(t)
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** The server's refusal: its message; status 2 also signs out and closes the screen. */
    private fun answerFailed(status: Int, msg: String?) {
        // The toast is shown before any sign-out, so the server's reason is displayed even when
        // status 2 then closes the screen.
        FancyToast.makeText(this, msg, Toast.LENGTH_SHORT, 3, false).show()
        // Only status 2 ends the session; any other refusal keeps the user on this screen with the
        // fields as they were.
        if (status == 2) {
            AuthHelper(this).signOut(1)
            finish()
        }
    }

    /**
     * The progress dialog is closed here because onFailure comes instead of onResponse, so neither
     * response branch runs.
     */
    private fun requestFailed(t: Throwable) {
        progressDialog.dismiss()
        // A throwable with no message is logged as the text null, because toString on a null value
        // gives that string.
        Log.d("ManageAddress", t.message.toString())
        FancyToast.makeText(this, "something went wrong. please try again.", Toast.LENGTH_SHORT, 3, false).show()
    }
}
