/*
 * Lets the user view and edit their step-counter profile: it loads the account from the server
 * into read-only fields, then sends the edited values back. onCreate runs initViews first, which
 * decrypts the stored API secret into ApiConstants and binds the views, then fetchAccountInfo
 * fills the fields and sets up the birth-date picker. Field taps go to separate listener classes
 * that receive this activity, and the save button's listener leads to uploadProfile. uploadProfile
 * sends a multipart request with a file when onActivityResult has supplied a picked image, and a
 * plain form update otherwise. On success it refreshes other screens and closes this one.
 */
package com.elverel.stepcount.activitys

import android.Manifest
import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.shashank.sony.fancytoastlib.FancyToast
import com.elverel.stepcount.R
import app.api.ApiClient
import app.challenges.ui.ProfileFragment
import app.challenges.ui.StepCountFragment
import com.elverel.stepcount.listeners.BackClickListener
import com.elverel.stepcount.listeners.BirthDateListener
import com.elverel.stepcount.listeners.DatePickerShowListener
import com.elverel.stepcount.listeners.DobClickListener
import app.ui.listeners.EditProfileSubmitListener
import com.elverel.stepcount.listeners.GenderClickListener
import com.elverel.stepcount.listeners.HeightClickListener
import com.elverel.stepcount.listeners.ProfilePicClickListener
import com.elverel.stepcount.listeners.WeightClickListener
import com.elverel.stepcount.model.GetAccountInfo
import com.elverel.stepcount.model.UpdateProfile
import app.util.ApiConstants
import app.util.AuthHelper
import app.util.LoadingDialog
import com.elverel.stepcount.utils.Utils
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Most views and the date picker are lateinit and assigned in initViews, so any method that
 * touches them must run after initViews.
 */
class EditProfileActivity : AppCompatActivity() {

    lateinit var backButton: ImageView
    lateinit var saveButton: Button
    lateinit var selectProfileButton: ImageView

    lateinit var profileImage: ImageView
    lateinit var usernameInput: EditText
    lateinit var nameInput: EditText
    lateinit var genderInput: EditText
    lateinit var dobInput: EditText
    lateinit var heightInput: EditText
    lateinit var weightInput: EditText

    lateinit var datePicker: DatePickerDialog
    lateinit var dateSetListener: DatePickerDialog.OnDateSetListener

    lateinit var progressDialog: LoadingDialog
    /**
     * Only assigned in onActivityResult; uploadProfile reads it only when isDefaultImage is false,
     * which is set in the same step.
     */
    lateinit var profileImgUri: Uri
    /**
     * Stays true until a picked image arrives, and selects which of the two update requests
     * uploadProfile builds.
     */
    var isDefaultImage: Boolean = true

    /**
     * Assigned from the server's DOB in fetchAccountInfo; uploadProfile sends it as is, and
     * reading it before it is assigned throws.
     */
    lateinit var dob: String

    /**
     * These four are filled by fetchAccountInfo by splitting the server's weight and height
     * strings at the dot.
     */
    var weightWhole: Int = 0
    var weightDecimal: Int = 0
    var heightFeet: Int = 0
    var heightInches: Int = 0


    val permissions = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    companion object {
        const val NONE = 0
    }

    /**
     * Both the secret decryption and the view lookups are wrapped, so a failure is only logged and
     * later lateinit access may fail.
     */
    fun initViews() {
        try {
            var mCrypto = ""
            val preferences = getSharedPreferences("StepUpApi", 0)
            // Decrypt the stored API secret
            try {
                val apiSecret = preferences.getString("ApiSecret", "")
                // The key and IV are fixed byte strings; a value that fails to decode or decrypt
                // leaves mCrypto empty and the catch only logs it.
                val iv = IvParameterSpec("YOUR_AES_IV_16B_".toByteArray())
                val keySpec = SecretKeySpec("YOUR_AES_KEY_16_".toByteArray(), "AES")

                val cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING")
                cipher.init(Cipher.DECRYPT_MODE, keySpec, iv)
                val decrypted = cipher.doFinal(Base64.decode(apiSecret, Base64.DEFAULT))
                mCrypto = String(decrypted)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // This must run before any request is built, because uploadProfile and
            // fetchAccountInfo both read ApiConstants.apiSecret.
            ApiConstants.apiSecret = mCrypto

            weightInput = findViewById<EditText>(R.id.etWeight)
            heightInput = findViewById<EditText>(R.id.etHeight)
            dobInput = findViewById<EditText>(R.id.etDOB)
            genderInput = findViewById<EditText>(R.id.etGender)
            usernameInput = findViewById<EditText>(R.id.etUsername)
            nameInput = findViewById<EditText>(R.id.etName)
            saveButton = findViewById<Button>(R.id.btnSave)
            backButton = findViewById<ImageView>(R.id.btnBack)
            selectProfileButton = findViewById<ImageView>(R.id.selectProfile)
            profileImage = findViewById<ImageView>(R.id.imgProfile)

            progressDialog = LoadingDialog(this)

            val calendar = Calendar.getInstance()
            // One Calendar is shared by the date-set listener and the dialog's starting date,
            // which is today until fetchAccountInfo moves it to the stored birth date.
            dateSetListener = BirthDateListener(calendar, this)
            datePicker = DatePickerDialog(
                this,
                R.style.my_dialog_theme,
                dateSetListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            )
            datePicker.setOnShowListener(DatePickerShowListener(this))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Every form field is sent as its own multipart text part, and the result is handled
     * asynchronously on the Retrofit callback.
     */
    fun uploadProfile() {
        try {
            progressDialog.show()

            val mTextType = MediaType.parse("multipart/form-data")

            // A missing preference or a failed read becomes an empty string, so the request is
            // still built and sent.
            val deviceToken: String = try {
                getSharedPreferences("StepUp", 0)
                    .getString("device_token", "")!!
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }

            val deviceTokenRequest = RequestBody.create(mTextType, deviceToken)
            val apiSecretRequest = RequestBody.create(MediaType.parse("multipart/form-data"), ApiConstants.apiSecret)

            val userId: String = try {
                getSharedPreferences("StepUp", 0)
                    .getString("userid", "")!!
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }

            val userIdRequest = RequestBody.create(MediaType.parse("multipart/form-data"), userId)
            val nameRequest = RequestBody.create(MediaType.parse("multipart/form-data"), nameInput.text.toString())
            // The visible text carries a unit suffix added in fetchAccountInfo, so it is stripped:
            // "72.5 kg" becomes "72.5".
            val weightRequest = RequestBody.create(
                MediaType.parse("multipart/form-data"),
                weightInput.text.toString().replace("kg", "").trim()
            )
            // Same stripping for height: "5.11 ft" becomes "5.11".
            val heightRequest = RequestBody.create(
                MediaType.parse("multipart/form-data"),
                heightInput.text.toString().replace("ft", "").trim()
            )
            val dobRequest = RequestBody.create(MediaType.parse("multipart/form-data"), dob)
            val genderRequest = RequestBody.create(MediaType.parse("multipart/form-data"), genderInput.text.toString())

            val updateProfile: Call<UpdateProfile>?

            if (!isDefaultImage) {
                // The file is made from the Uri's path and attached under the form field name
                // "profile_image".
                val file = File(profileImgUri.path!!)
                val body = RequestBody.create(MediaType.parse("multipart/form-data"), file)
                val multipartFile = MultipartBody.Part.createFormData("profile_image", file.name, body)

                updateProfile = ApiClient.apiService.uploadProfileMultipart(
                    deviceTokenRequest,
                    apiSecretRequest,
                    userIdRequest,
                    nameRequest,
                    weightRequest,
                    heightRequest,
                    dobRequest,
                    genderRequest,
                    multipartFile
                )
            } else {
                // The non-image path re-reads the same preferences and passes plain strings, with
                // an empty string as the final argument.
                updateProfile = ApiClient.apiService.updateProfile(
                    try {
                        getSharedPreferences("StepUp", 0)
                            .getString("device_token", "")!!
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ""
                    },
                    ApiConstants.apiSecret,
                    try {
                        getSharedPreferences("StepUp", 0)
                            .getString("userid", "")!!
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ""
                    },
                    nameInput.text.toString(),
                    weightInput.text.toString().replace("kg", "").trim(),
                    heightInput.text.toString().replace("ft", "").trim(),
                    dob,
                    genderInput.text.toString(),
                    ""
                )
            }

            updateProfile!!.enqueue(object : Callback<UpdateProfile> {
                override fun onResponse(call: Call<UpdateProfile>, response: Response<UpdateProfile>) {
                    try {
                        // The dialog is dismissed before body() is read. A non-2xx response has a
                        // null body and is answered with the general error message.
                        progressDialog.dismiss()
                        if (response.body()?.status == 1) {
                            try {
                                FancyToast.makeText(this@EditProfileActivity, response.body()!!.msg, 0, 1, false).show()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            // On success the profile name, the step screen's account data and the
                            // profile screen are refreshed through static references before this
                            // screen closes.
                            MainActivity.reference.loadProfileName()
                            StepCountFragment.getInstance().fetchAccountInfo()
                            ProfileFragment.reference.refresh()
                            onBackPressedDispatcher.onBackPressed()
                        } else {
                            // Status 2 signs the user out and leaves; the toast below still shows
                            // the server message.
                            if (response.body()?.status == 2) {
                                AuthHelper(this@EditProfileActivity).signOut(1)
                                onBackPressedDispatcher.onBackPressed()
                            }
                            try {
                                FancyToast.makeText(this@EditProfileActivity, response.body()?.msg ?: "something went wrong. please try again.", 0, 3, false).show()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<UpdateProfile>, t: Throwable) {
                    progressDialog.dismiss()
                    Log.d("EditProfile", t.message.toString())
                    try {
                        FancyToast.makeText(this@EditProfileActivity, "something went wrong. please try again.", 0, 3, false).show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

 	/**
 	 * Fills the form and constrains the date picker; unlike a failed save, a network failure here
 	 * closes the screen because there is nothing to edit.
 	 */
 	fun fetchAccountInfo() {
     try {
     progressDialog.show()
     val requestJson = JSONObject()
     requestJson.put("ApiSecret", ApiConstants.apiSecret)
     requestJson.put("UserId", try {
       getSharedPreferences("StepUp", 0)
         .getString("userid", "")
     } catch (e: Exception) {
       e.printStackTrace()
       ""
     })
     requestJson.put("DeviceToken", try {
       getSharedPreferences("StepUp", 0)
         .getString("device_token", "")
     } catch (e: Exception) {
       e.printStackTrace()
       ""
     })
     // The org.json object is reparsed into a Gson JsonObject, the type the API call takes.
     val call = ApiClient.apiService.getAccountInfo(JsonParser().parse(requestJson.toString()) as JsonObject)
     call!!.enqueue(object : Callback<GetAccountInfo> {
       override fun onResponse(call: Call<GetAccountInfo>, response: Response<GetAccountInfo>) {
       try {
        progressDialog.dismiss()
        if (response.body()!!.status == 1) {
          val info = response.body()!!.info
          // The placeholder drawable shows while the image loads.
          Glide.with(this@EditProfileActivity).load(info.profileImage).apply(RequestOptions().placeholder(R.drawable.ic_user_svg)).into(profileImage)
          usernameInput.setText(info.email)
          nameInput.setText(info.name)
          // The unit suffixes added here are removed again in uploadProfile before sending.
          weightInput.setText(info.weight + " kg")
          heightInput.setText(info.height + " ft")
          dobInput.setText(info.DOB)
          genderInput.setText(info.gender)
          dob = info.DOB
          // Places the cursor after the last character of the loaded name.
          nameInput.setSelection(nameInput.text.toString().length)
          if (info.DOB != "") {
            // The stored birth date is expected as day, short month name and year, for example "05
            // Mar, 2001", which moves the picker to 5 March 2001.
            val formatDate = SimpleDateFormat("dd MMM, yyyy", Locale.UK)
            val dob1 = info.DOB
            val date = formatDate.parse(dob1)
            val calendar = Calendar.getInstance()
            calendar.time = date!!
            datePicker.updateDate(calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DATE])
          }
          // Both values are expected to contain a dot, for example "72.5" gives weightWhole 72 and
          // weightDecimal 5; without one the index lookup throws into the catch below and the
          // maximum date is not set.
          val totalWeight = info.weight.split(".")
          val totalHeight = info.height.split(".")
          weightWhole = totalWeight[0].toInt()
          weightDecimal = totalWeight[1].toInt()
          heightFeet = totalHeight[0].toInt()
          // The digits after the dot are the inches, so "5.11" gives heightInches 11.
          heightInches = totalHeight[1].toInt()
          // The restriction date uses ISO format and one day is subtracted, so "2010-03-01" makes
          // 28 February 2010 the latest date the picker allows.
          val formatDate = SimpleDateFormat("yyyy-MM-dd", Locale.UK)
          val maxDate = formatDate.parse(info.restriction.DOB)
          val cal1 = Calendar.getInstance()
          cal1.time = maxDate!!
          cal1.add(Calendar.DAY_OF_MONTH, -1)
          datePicker.datePicker.maxDate = cal1.timeInMillis
        } else {
          // As in uploadProfile, status 2 signs out and closes before the message is shown.
          if (response.body()!!.status == 2) {
            AuthHelper(this@EditProfileActivity).signOut(1)
            onBackPressedDispatcher.onBackPressed()
          }
          try {
            FancyToast.makeText(this@EditProfileActivity, response.body()!!.msg, 0, 3, false).show()
          } catch (e: Exception) {
            e.printStackTrace()
          }
        }
       } catch (e: Exception) {
        e.printStackTrace()
       }
       }

       override fun onFailure(call: Call<GetAccountInfo>, t: Throwable) {
       progressDialog.dismiss()
       Log.d("EditProfile", t.message.toString())
       try {
         FancyToast.makeText(this@EditProfileActivity, "something went wrong. please try again.", 0, 3, false).show()
       } catch (e: Exception) {
         e.printStackTrace()
       }
       onBackPressedDispatcher.onBackPressed()
       }
     })
     } catch (e: Exception) {
     e.printStackTrace()
     }
  	}

    /**
     * Any request code with RESULT_OK is taken as a picked image; its Uri is shown at once and
     * kept for the multipart upload.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            try {
                profileImage.setImageURI(data!!.data)
                profileImgUri = data.data!!
                isDefaultImage = false
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onBackPressed() {
        onBackPressedDispatcher.onBackPressed()
    }

    var bannerAd:AdView?=null;
	/**
	 * initViews must come first, because disableTextEditing and fetchAccountInfo use the views and
	 * the decrypted secret it sets up.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
    	super.onCreate(savedInstanceState)
    	setContentView(R.layout.activity_edit_profile)
    	try {
    		initViews()
    		disableTextEditing()
    		// The banner ad and the account fetch are only started when a network connection is
    		// found; without one the screen shows a message and closes.
    		if (Utils.isNetworkConnected(this)) {
 				loadBannerAd();
    		}
    		if (Utils.isNetworkConnected(this)) {
                fetchAccountInfo()
    		} else {
                try {
                    FancyToast.makeText(this, resources.getString(R.string.txtNoInternet), 0, 3, false).show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                onBackPressedDispatcher.onBackPressed()
    		}

    		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    		window.statusBarColor = ResourcesCompat.getColor(resources, R.color.maincolor, null)

    		// Each listener gets this activity, and tapping a read-only field opens its own picker
    		// instead of the keyboard.
    		genderInput.setOnClickListener(GenderClickListener(this))
    		backButton.setOnClickListener(BackClickListener(this))
    		selectProfileButton.setOnClickListener(ProfilePicClickListener(this))
    		dobInput.setOnClickListener(DobClickListener(this))
    		heightInput.setOnClickListener(HeightClickListener(this))
    		weightInput.setOnClickListener(WeightClickListener(this))
    		saveButton.setOnClickListener(EditProfileSubmitListener(this))
    	} catch (e: Exception) {
    		e.printStackTrace()
    	}
	}

    @SuppressLint("ClickableViewAccessibility")
    fun disableTextEditing() {
        try {
            usernameInput.setOnTouchListener(TouchBlocker())
            usernameInput.isLongClickable = false
            // setOnLongClickListener makes a view long-clickable, so isLongClickable is cleared
            // after each registration; the reverse order would leave long press on.
            weightInput.setOnLongClickListener(WeightLongClickBlocker())
            weightInput.isLongClickable = false
            heightInput.setOnLongClickListener(HeightLongClickBlocker())
            heightInput.isLongClickable = false
            dobInput.setOnLongClickListener(DobLongClickBlocker())
            dobInput.isLongClickable = false
            genderInput.setOnLongClickListener(GenderLongClickBlocker())
            genderInput.isLongClickable = false
        } catch (e: Exception) {
            e.printStackTrace()
        }
	}

    /**
     * The AdView is kept in bannerAd so onDestroy can release it.
     */
    fun loadBannerAd() {
        try {
            bannerAd =
                AdView(this, getString(R.string.banner_ads2), AdSize.BANNER_HEIGHT_50)
            val adContainer = findViewById<LinearLayout>(R.id.banner_container)
            adContainer.addView(bannerAd)
            bannerAd!!.loadAd()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

	/**
	 * The banner is destroyed before super.onDestroy.
	 */
	override fun onDestroy() {
    	try {
    		if (bannerAd != null) {
    			bannerAd!!.destroy();
    		}
    		super.onDestroy()
    	} catch (e: Exception) {
    		e.printStackTrace()
    	}
	}

    /**
     * Returning true consumes every touch, so the field never gets focus, a cursor or the
     * keyboard.
     */
    class TouchBlocker : View.OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            // Block text editing by consuming touch events
            return true
        }
    }

    /**
     * Returns false, reporting the long press as unhandled; disabling long press itself comes from
     * clearing isLongClickable in disableTextEditing.
     */
    class WeightLongClickBlocker : View.OnLongClickListener {
        override fun onLongClick(v: View): Boolean {
            return false
        }
    }

    class HeightLongClickBlocker : View.OnLongClickListener {
        override fun onLongClick(v: View): Boolean {
            return false
        }
    }

    class DobLongClickBlocker : View.OnLongClickListener {
        override fun onLongClick(v: View): Boolean {
            return false
        }
    }

    class GenderLongClickBlocker : View.OnLongClickListener {
        override fun onLongClick(v: View): Boolean {
            return false
        }
    }
}
