/*
 * Runs the app's main screen: it holds five pages behind a bottom tab bar, a side drawer with a
 * profile header, a banner ad, and a Google sign-in sheet for anonymous users. onCreate sets
 * things up in order: views and the decrypted API secret first, then ads when online, then the
 * profile header, then the pager and tab listener. Google sign-in returns through signInLauncher
 * to loginUser, which logs in with the backend, stores the user id, device token and email in the
 * "StepUp" preferences, then signs in to Firebase. loadProfileName later reads those same
 * preferences to fetch the header name and image.
 */
package com.elverel.stepcount.activitys

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.provider.Settings
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.adcolony.sdk.AdColony
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.ApiException
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.navigation.NavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.gson.JsonObject
import com.shashank.sony.fancytoastlib.FancyToast
import com.google.gson.JsonParser
import com.elverel.stepcount.R
import com.elverel.stepcount.custom.CustomViewPager
import com.elverel.stepcount.custom.bottombar.BubbleTabBar
import com.elverel.stepcount.model.GetAccountInfo
import com.elverel.stepcount.model.Login
import app.steps.counter.adapter.ViewPagerAdapter
import app.challenges.ui.ChallengesFragment
import app.challenges.ui.EditProfileFragment
import app.challenges.ui.LeaderboardFragment
import app.challenges.ui.ProfileFragment
import app.challenges.ui.StepCountFragment
import app.steps.counter.listeners.BackgroundTask
import app.steps.counter.listeners.BalanceClickListener
import app.steps.counter.listeners.ChallengesClickListener
import app.steps.counter.listeners.ExitCancelClickListener
import app.steps.counter.listeners.ExitDialogClickListener
import app.steps.counter.listeners.ExitDialogShowListener
import app.steps.counter.listeners.FirebaseSignInListener
import app.steps.counter.listeners.GoogleSignInClickListener
import app.steps.counter.listeners.HelpClickListener
import app.steps.counter.listeners.InstagramClickListener
import app.steps.counter.listeners.PrivacyPolicyClickListener
import app.steps.counter.listeners.SettingClickListener
import app.steps.counter.listeners.ShowUpdateRunnable
import app.steps.counter.listeners.TermsClickListener
import app.steps.counter.listeners.TermsOfUseClickListener
import app.api.ApiClient
import app.util.ApiConstants
import app.util.AuthHelper
import app.util.LoadingDialog
import app.steps.counter.widget.bubble.OnBubbleClickListener
import java.util.Calendar
import java.util.concurrent.Executors
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainActivity : AppCompatActivity() {


    lateinit var mainViewPager: CustomViewPager
    lateinit var adapter: ViewPagerAdapter
    /**
     * Pages in tab order; the list is created in initViews and filled by setupViewPager, whose
     * adapter reads it by position.
     */
    lateinit var fragments: ArrayList<Fragment>

    lateinit var layoutSetting: LinearLayout
    lateinit var layoutBalance: LinearLayout
    lateinit var layoutChallenges: LinearLayout
    lateinit var layoutHelp: LinearLayout
    lateinit var layoutTC: LinearLayout
    lateinit var layoutInstagram: LinearLayout

    lateinit var bottombar: BubbleTabBar
    /**
     * Index of the page on screen, with 0 as home; tab clicks update it and onBackPressed reads it
     * to decide between going home and asking to exit.
     */
    var selectedTab = 0
    lateinit var txtgood: TextView

    lateinit var drawer: DrawerLayout

    lateinit var progressDialog: LoadingDialog
    lateinit var navigation_view: NavigationView
    lateinit var imgProfile: ImageView
    lateinit var txtProfileName: TextView
    lateinit var bottom: BottomSheetDialog
    /**
     * Once true, it stays true for the life of this instance, so showSignInSheet builds and shows
     * the sheet at most once even though both onCreate and onResume call it.
     */
    var bottomSheetShown = false

    // Update check
    var playStoreVersion: String? = null
    var currentVersion: String? = null

    /**
     * Nullable because it is created only when onCreate finds a network; onDestroy therefore uses
     * a safe call.
     */
    var adView: AdView? = null

    companion object {
        /**
         * Static handle to the activity that last ran initViews, so other classes can reach it;
         * reading it before any initViews has run throws UninitializedPropertyAccessException.
         */
        lateinit var reference: MainActivity
    }

    class BottomSheetCloseListener : View.OnClickListener {

        override fun onClick(view: View) {
            // The close button performs no action.
        }
    }

    /**
     * Registered in a property initializer so registration happens during construction, before the
     * activity is started, as the Activity Result API requires; a cancelled or failed sign-in
     * leaves resultCode other than RESULT_OK and nothing happens.
     */
    val signInLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                try {
                    val task = GoogleSignIn.getSignedInAccountFromIntent(result.data)
                    val account = task.getResult(ApiException::class.java)

                    // A null account or an ApiException from getResult ends in the catch below, so
                    // the backend login is never attempted.
                    loginUser(account!!.email, account)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    /**
     * Turns the Google ID token into a Firebase credential, with no access token, and signs in;
     * the email argument is not used here.
     */
    fun signInFirebase(
        idToken: String?,
        email: String?,
        msg: String?
    ) {
        val credential = GoogleAuthProvider.getCredential(idToken, null)
        // Passing the activity scopes the completion listener to this activity's lifecycle; the
        // server's login message is handed to the listener.
        FirebaseAuth.getInstance().signInWithCredential(credential)
            .addOnCompleteListener(this, FirebaseSignInListener(this, msg))
    }

    /**
     * Must run after setContentView, since every findViewById here reads the inflated layout and
     * all later methods use these lateinit fields.
     */
    fun initViews() {

        try {
            val prefs = getSharedPreferences("StepUpApi", Context.MODE_PRIVATE)
            var Api_key_encrypted: String? = ""
            var API_Key_Decrypt = ""
            try {
                // getString returns the default when the key is absent, so a missing secret
                // reaches the decrypt step as an empty Base64 input.
                Api_key_encrypted = prefs.getString("ApiSecret", "")
            } catch (e: Exception) {
                e.printStackTrace()
                Api_key_encrypted = ""
            }
            try {

                // Decrypt the stored API secret
                val ivText = "AES_IV_16_BYTES_"
                val keyText = "AES_KEY_16_BYTES"
                val iv: IvParameterSpec = IvParameterSpec(ivText.toByteArray(charset("UTF-8")))
                val keySpec: SecretKeySpec =
                    SecretKeySpec(keyText.toByteArray(charset("UTF-8")), "AES")
                // Decrypts the stored secret with AES in CBC mode with PKCS5 padding; CBC needs a
                // 16-byte IV and AES a 16, 24 or 32 byte key, so the UTF-8 byte lengths of the two
                // texts must fit those sizes.
                val cipher: Cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING")
                cipher.init(Cipher.DECRYPT_MODE, keySpec, iv)
                // The stored value is Base64 text of the ciphertext, so it is decoded before
                // doFinal and the plaintext bytes are read back as UTF-8; any decode or padding
                // error is caught and the variable keeps its initial value.
                API_Key_Decrypt = String(
                    cipher.doFinal(Base64.decode(Api_key_encrypted, Base64.DEFAULT)),
                    Charsets.UTF_8
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Every later request body sends this value as "ApiSecret", so it has to be set before
            // loginUser or loadProfileName run.
            ApiConstants.apiSecret = API_Key_Decrypt
            reference = this
            navigation_view = findViewById(R.id.navigation_view)
            mainViewPager = findViewById(R.id.mainViewPager)

            fragments = ArrayList()
            bottombar = findViewById(R.id.bottombar)
            // Greeting, name and image live in the drawer's first header view, not in the activity
            // layout, so they are looked up through getHeaderView(0).
            txtgood = navigation_view.getHeaderView(0).findViewById(R.id.txtgood)

            layoutSetting = findViewById(R.id.layoutSetting)
            layoutBalance = findViewById(R.id.layoutBalance)
            layoutChallenges = findViewById(R.id.layoutChallenges)
            layoutHelp = findViewById(R.id.layoutHelp)
            layoutTC = findViewById(R.id.layoutTC)
            layoutInstagram = findViewById(R.id.layoutInstagram)
            txtProfileName = navigation_view.getHeaderView(0).findViewById(R.id.txtProfileName)
            imgProfile = navigation_view.getHeaderView(0).findViewById(R.id.imgProfile)
            drawer = findViewById(R.id.drawer)
            progressDialog = LoadingDialog(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun loginUser(email: String?, account: GoogleSignInAccount) {
        try {
            // The dialog stays up on success; only the refusal and failure paths below dismiss it.
            progressDialog.show()

            val param = JSONObject()

            // The body is built as an org.json object and then reparsed into a Gson JsonObject,
            // the type the login call takes.
            param.put("ApiSecret", ApiConstants.apiSecret)
            param.put("Email", email)
            param.put(
                "DeviceToken",
                Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
            )

            val call = ApiClient.apiService.login(
                JsonParser().parse(
                    param.toString()
                ) as JsonObject
            )

            call!!.enqueue(object : Callback<Login?> {
                override fun onResponse(
                    call: Call<Login?>,
                    response: Response<Login?>
                ) {
                    try {
                        // An HTTP error has no body; it is answered like a refusal.
                        if (response.body()?.status == 1) {
                            // Saved to the "StepUp" preferences so loadProfileName can send the
                            // same user id and device token later.
                            val prefs = this@MainActivity.getSharedPreferences(
                                "StepUp",
                                Context.MODE_PRIVATE
                            )
                            val editor = prefs.edit()
                            val userId = response.body()!!.info.userId
                            val deviceToken = Settings.Secure.getString(
                                contentResolver,
                                Settings.Secure.ANDROID_ID
                            )
                            val userEmail = email!!
                            try {
                                editor.putString("userid", userId)
                                editor.putString("device_token", deviceToken)
                                editor.putString("email", userEmail)
                                editor.apply()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            // Firebase sign-in comes only after the backend accepted the email;
                            // the server's message is forwarded for display once that finishes.
                            signInFirebase(
                                account.idToken,
                                email,
                                response.body()!!.msg
                            )
                        } else {
                            progressDialog.dismiss()
                            // Falls back to a fixed text when the body or its message is null, for
                            // example on a non-2xx response.
                            val msg = response.body()?.msg ?: "something went wrong. please try again."
                            try {
                                FancyToast.makeText(this@MainActivity, msg, 0, 3, false).show()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<Login?>, t: Throwable) {
                    progressDialog.dismiss()
                    // A network or parse failure also signs the user out, so no half-finished
                    // Google session stays behind.
                    AuthHelper(this@MainActivity).signOut(1)
                    try {
                        FancyToast.makeText(
                            this@MainActivity,
                            "something went wrong. please try again.",
                            0,
                            3,
                            false
                        ).show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun toggleDrawer() {
        try {
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START)
            } else {
                drawer.openDrawer(GravityCompat.START)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the non-cancellable Google sign-in sheet, wires its buttons and shows it; it does
     * nothing when bottomSheetShown is already set.
     */
    fun showSignInSheet() {
        try {
            if (bottomSheetShown) return // Already shown

            bottom = BottomSheetDialog(this, R.style.BottomSheetDialogTheme)
            bottom.setContentView(R.layout.account_sign_in_bottomsheet)
            bottom.setCancelable(false) // Prevent dismiss on outside touch/back

            val btnConRegister = bottom.findViewById<Button>(R.id.btnContinueWithGoogle)!!
            val btnPrivacy = bottom.findViewById<TextView>(R.id.btnPrivacyPolicy)!!
            val btnTerms = bottom.findViewById<TextView>(R.id.btnTermsofUse)!!
            val btnClose = bottom.findViewById<ImageView>(R.id.btnBootomSheetDialogClose)!!

            val window = bottom.window
            // Widens the sheet's window to the full screen width and lets its height follow the
            // content.
            window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            // The Google button starts the flow whose result comes back through signInLauncher.
            btnConRegister.setOnClickListener(GoogleSignInClickListener(this))
            btnClose.setOnClickListener(BottomSheetCloseListener())
            btnPrivacy.setOnClickListener(PrivacyPolicyClickListener(this))
            btnTerms.setOnClickListener(TermsOfUseClickListener(this))

            bottom.show()
            // Set only after show() succeeds; if anything above throws, the flag stays false and a
            // later call tries again.
            bottomSheetShown = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Re-runs the network and sign-in check to redraw the drawer header, then asks the pager
     * adapter to refresh its pages; it requires setupViewPager to have created the adapter.
     */
    fun refreshFragments() {
        try {
            checkNetworkAndLoadProfile()
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows the anonymous header: the app name and the default user icon, with the same icon as
     * placeholder while it loads.
     */
    fun setDefaultProfile() {
        try {
            txtProfileName.text = resources.getString(R.string.app_name)

            Glide.with(this)
                .load(R.drawable.ic_user_svg)
                .apply(RequestOptions().placeholder(R.drawable.ic_user_svg))
                .into(imgProfile)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun checkNetworkAndLoadProfile() {
        try {
            var isNetworkAvailable: Boolean
            try {
                val manager =
                    getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                // activeNetworkInfo is null when there is no default network, so the chain yields
                // false without reaching the non-null assertions; any exception is also treated as
                // offline.
                isNetworkAvailable = manager.activeNetworkInfo != null &&
                        manager.activeNetworkInfo!!.isAvailable &&
                        manager.activeNetworkInfo!!.isConnected
            } catch (e: Exception) {
                e.printStackTrace()
                isNetworkAvailable = false
            }
            // When online, a signed-in user gets a server fetch and everyone else gets the default
            // header; when offline only a toast shows and the header is left as it was.
            if (isNetworkAvailable) {
                if (AuthHelper(this).isSignedIn()) {
                    loadProfileName()
                } else {
                    setDefaultProfile()
                    bottombar.setProfileImage("")
                }
            } else {
                // Offline means no header change, so a previous user's name and image stay
                // visible.
                val msg: String = resources.getString(R.string.txtNoInternet)
                try {
                    FancyToast.makeText(this, msg, 0, 3, false).show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fetches account info for the stored user and fills the drawer header and the bottom bar's
     * profile image from the reply.
     */
    fun loadProfileName() {
        var token: String? = ""
        try {

            progressDialog.show()
            Log.d("MainActivity", "setProfileName")

            val param = JSONObject()
            param.put("ApiSecret", ApiConstants.apiSecret)
            val prefs = getSharedPreferences("StepUp", Context.MODE_PRIVATE)

            var id: String?
            try {
                // Both values were written by loginUser; when they are absent, the request goes
                // out with the preference defaults.
                id = prefs.getString("userid", "")
            } catch (e: Exception) {
                e.printStackTrace()
                id = ""
            }
            param.put("UserId", id)

            try {
                token = prefs.getString("device_token", "")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            param.put("DeviceToken", token)
            // Fixed request type for this call; the reply's info carries the name and profile
            // image used below.
            param.put("Type", "chart")
            val call = ApiClient.apiService.getAccountInfo(
                JsonParser().parse(
                    param.toString()
                ) as JsonObject
            )

            call!!.enqueue(object : Callback<GetAccountInfo?> {
                override fun onResponse(
                    call: Call<GetAccountInfo?>,
                    response: Response<GetAccountInfo?>
                ) {
                    try {
                        // Dismissed before looking at the body, so the dialog closes whatever
                        // status comes back.
                        progressDialog.dismiss()
                        if (response.body()!!.status == 1) {
                            Log.d("MainActivity", "setProfileName status 1")
                            // An empty name leaves the current header text, for example the app
                            // name set by setDefaultProfile.
                            if (response.body()!!.info.name != "") {
                                txtProfileName.text = response.body()!!.info.name
                            }

                            // DiskCacheStrategy.ALL keeps both the downloaded and the resized
                            // image on disk, so later loads of the same URL skip the network.
                            Glide.with(this@MainActivity)
                                .load(response.body()!!.info.profileImage)
                                .apply(RequestOptions().placeholder(R.drawable.ic_user_svg))
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(imgProfile)

                            // Update bottom bar profile
                            bottombar.setProfileImage(response.body()!!.info.profileImage)
                        } else if (response.body()!!.status == 2) {
                            // Status 2 signs the user out locally and refreshFragments re-runs the
                            // header check and page refresh; any other status changes nothing.
                            AuthHelper(this@MainActivity).signOut(1)
                            refreshFragments()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<GetAccountInfo?>, t: Throwable) {
                    progressDialog.dismiss()
                    Log.d("MainActivity", t.message.toString())
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Appends five pages, so it must run once, after initViews has created the list; a second call
     * would add five more.
     */
    fun setupViewPager() {
        try {
            // One fragment per tab
            fragments.add(StepCountFragment())
            fragments.add(LeaderboardFragment())
            fragments.add(ChallengesFragment())
            fragments.add(EditProfileFragment())
            fragments.add(ProfileFragment())

            // Page positions follow the add order: 0 step count, 1 leaderboard, 2 challenges, 3
            // edit profile, 4 profile.
            adapter = ViewPagerAdapter(supportFragmentManager, fragments, FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT)
            mainViewPager.adapter = adapter
            // With five pages a limit of 5 keeps every page alive, so switching tabs does not
            // rebuild fragments.
            mainViewPager.offscreenPageLimit = 5

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ResourcesCompat.getColor(resources, R.color.white, null)
            // Each tab id maps to one page index and one status bar colour: home and leaderboard
            // white, challenges black, wallet and profile the main colour.
            bottombar.setOnBubbleClickListener(object : OnBubbleClickListener {
                override fun onBubbleClick(id: Int) {
                    try {
                        when (id) {
                            R.id.menu_Profile ->
                                if (AuthHelper(this@MainActivity).isSignedIn()) {
                                    // The profile tab goes to position 4, the ProfileFragment in
                                    // the list above.
                                    selectedTab = 4
                                    mainViewPager.setCurrentItem(4)
                                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                                    window.statusBarColor =
                                        ResourcesCompat.getColor(resources, R.color.maincolor, null)
                                } else {
                                    // Anonymous users stay on the current page and selectedTab is
                                    // left unchanged; only the sign-in sheet is offered.
                                    showSignInSheet()
                                }

                            R.id.menu_challenges ->
                                if (AuthHelper(this@MainActivity).isSignedIn()) {
                                    selectedTab = 2
                                    mainViewPager.setCurrentItem(2)
                                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                                    window.statusBarColor =
                                        ResourcesCompat.getColor(resources, R.color.black, null)
                                } else {
                                    showSignInSheet()
                                }

                            // Home is the only tab open without sign-in.
                            R.id.menu_home -> {
                                selectedTab = 0
                                mainViewPager.setCurrentItem(0)
                                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                                window.statusBarColor =
                                    ResourcesCompat.getColor(resources, R.color.white, null)
                            }

                            R.id.menu_leaderboard ->
                                if (AuthHelper(this@MainActivity).isSignedIn()) {
                                    selectedTab = 1
                                    mainViewPager.setCurrentItem(1)
                                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                                    window.statusBarColor =
                                        ResourcesCompat.getColor(resources, R.color.white, null)
                                } else {
                                    showSignInSheet()
                                }

                            R.id.menu_wallet ->
                                if (AuthHelper(this@MainActivity).isSignedIn()) {
                                    // The wallet tab maps to position 3, which holds the
                                    // EditProfileFragment added above.
                                    selectedTab = 3
                                    mainViewPager.setCurrentItem(3)
                                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                                    window.statusBarColor =
                                        ResourcesCompat.getColor(resources, R.color.maincolor, null)
                                } else {
                                    showSignInSheet()
                                }

                            else -> {}
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        try {
            // Order of checks: an open drawer closes first, any tab other than home goes back to
            // home, and only on home with a closed drawer does the exit prompt appear.
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START)
            } else if (selectedTab != 0) {
                // Selecting through the bottom bar rather than the pager keeps the bar's highlight
                // in step with the page.
                bottombar.setSelectedTab(0)
            } else showExitDialog()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try {
            // The layout has to be inflated before initViews looks up views, and initViews before
            // anything that reads its fields.
            setContentView(R.layout.activity_main)
            initViews()

            var isNetworkAvailable: Boolean
            try {
                val manager =
                    getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                isNetworkAvailable = manager.activeNetworkInfo != null &&
                        manager.activeNetworkInfo!!.isAvailable &&
                        manager.activeNetworkInfo!!.isConnected
            } catch (e: Exception) {
                e.printStackTrace()
                isNetworkAvailable = false
            }
            // Ads are set up only when online at creation; if offline, adView stays null and
            // AdColony is not configured for this instance.
            if (isNetworkAvailable) {
                // Load banner ad
                setupBannerAd()
                // Initialize AdColony
                AdColony.configure(
                    this,
                    resources.getString(R.string.adcolony_app_id),
                    resources.getString(R.string.adcolony_zone_id)
                )
            }

            // Runs before setupViewPager, so the header fetch starts while the pager is still
            // being built; refreshFragments is only safe once the adapter exists.
            checkNetworkAndLoadProfile()
            setupViewPager()

            try {
                val mcurrentTime = Calendar.getInstance()
                val hour = mcurrentTime[Calendar.HOUR_OF_DAY]
                // The three ranges cover all 24 hours: at 14:00 the hour 14 falls in 12..15 and
                // shows the afternoon greeting.
                if (hour in 0..11) {
                    txtgood.text = resources.getString(R.string.txtGoodMorning)
                } else if (hour in 12..15) {
                    txtgood.text = resources.getString(R.string.txtGoodAfternoon)
                } else if (hour in 16..23) {
                    txtgood.text = resources.getString(R.string.txtGoodEvening)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            layoutSetting.setOnClickListener(SettingClickListener(this))
            layoutBalance.setOnClickListener(BalanceClickListener(this))
            layoutChallenges.setOnClickListener(ChallengesClickListener(this))
            layoutHelp.setOnClickListener(HelpClickListener(this))
            layoutTC.setOnClickListener(TermsClickListener(this))
            layoutInstagram.setOnClickListener(InstagramClickListener(this))

            // Anonymous users get the sign-in sheet at start; the onResume call that follows
            // returns early through bottomSheetShown.
            if (!AuthHelper(this).isSignedIn()) {
                showSignInSheet()
            }

            // All in background thread
            try {
                // BackgroundTask gets the activity itself, so work it does off the main thread has
                // to post any view changes back to it.
                val executor1 = Executors.newSingleThreadExecutor()
                executor1.execute(BackgroundTask(this))
                // The thread ends once the task is done.
                executor1.shutdown()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Creates a banner ad with a 50 dp height, inserts it into banner_container and starts
     * loading; onDestroy releases it.
     */
    fun setupBannerAd() {
        try {
            adView = AdView(
                this,
                resources.getString(R.string.banner_ads1),
                AdSize.BANNER_HEIGHT_50
            )

            // Find the Ad Container
            val adContainer: LinearLayout = findViewById(R.id.banner_container)

            // Add the ad view to your activity layout
            adContainer.addView(adView)

            // Request an ad
            adView!!.loadAd()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows the update prompt when a store version is known and differs from the current one;
     * runOnUiThread lets it be called from a worker thread.
     */
    fun checkForUpdate() {
        try {
            if (playStoreVersion != null && !playStoreVersion!!.isEmpty()) {
                // This is plain string inequality, not an ordering, so any difference, including a
                // null current version, counts as an update.
                if (currentVersion != playStoreVersion) {
                    runOnUiThread(ShowUpdateRunnable(this))
                }
            }
            Log.d(
                "update",
                "Current version $currentVersion" + "playstore version $playStoreVersion"
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds and shows the exit confirmation: "Exit" goes to ExitDialogClickListener with this
     * activity, "No" to a shared cancel listener.
     */
    fun showExitDialog() {
        try {
            val alertDialog = AlertDialog.Builder(this, R.style.AlertDialogCustom).create()
            alertDialog.setMessage("Are you sure, you want to exit?")

            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Exit", ExitDialogClickListener(this))
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", ExitCancelClickListener.INSTANCE)
            // The show listener gets the dialog and the activity, so it can change the dialog once
            // its buttons exist.
            alertDialog.setOnShowListener(ExitDialogShowListener(alertDialog, this))
            alertDialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        try {
            // The ad view is released before super.onDestroy so it is torn down while the activity
            // is still valid.
            adView?.destroy()
            super.onDestroy()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            // Runs on every return to the screen, but after the first sheet has been shown the
            // bottomSheetShown guard makes the call return early.
            if (!AuthHelper(this).isSignedIn()) {
                showSignInSheet()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
