/*
 * Counts steps from the accelerometer and shows them on a home screen alongside today's earnings,
 * a seven-day chart and upcoming challenges, sending the running count to a server. Accelerometer
 * samples go from onSensorChanged into a ShakeDetector, which has this fragment as its
 * StepListener. onStepCounted raises totalSteps, stores it in StepPrefs, sends it every 50 steps,
 * and opens ads at 100 and 200 steps. fetchAccountInfo loads the account and chart, and on a
 * status 1 reply or a failure it calls restoreState, which reloads the stored count, handles a new
 * day and sets sensorReady; onResume and setUserVisibleHint wait for that flag before registering
 * the sensor. bindViews must run before anything that reads the lateinit views, sensor or store.
 */
package app.challenges.ui

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.content.SharedPreferences
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyAdOptions
import com.adcolony.sdk.AdColonyInterstitial
import com.adcolony.sdk.AdColonyInterstitialListener
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeAdView
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.shashank.sony.fancytoastlib.FancyToast
import com.elverel.stepcount.R
import com.elverel.stepcount.activitys.MainActivity
import com.elverel.stepcount.custom.dotindicator.DotsIndicator
import com.elverel.stepcount.model.ChallengesList
import com.elverel.stepcount.model.GetAccountInfo
import com.elverel.stepcount.model.UpdateTodayStep
import app.api.ApiClient
import app.challenges.adapter.ChallengesPagerAdapter2
import app.sensor.ShakeDetector
import app.sensor.StepListener
import app.util.ApiConstants
import app.util.AuthHelper
import app.util.StepPrefs
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.pow

/**
 * Most methods wrap their body in a try that only prints the stack trace. A lateinit field read
 * before bindViews, or a requireContext call after the fragment is detached, therefore ends that
 * method quietly instead of crashing the app.
 */
class StepCountFragment : Fragment(), SensorEventListener, StepListener {

    /**
     * Step-count labels under the chart bars. Chart index 1 goes to txtSunStep, and so on up to
     * txtFriStep at index 6; txtSatStep, for index 0, is declared further down.
     */
    lateinit var txtSunStep: TextView
    lateinit var txtMonStep: TextView
    lateinit var txtTueStep: TextView
    lateinit var txtWedStep: TextView
    lateinit var txtThuStep: TextView
    lateinit var txtFriStep: TextView
    /**
     * Day-name labels over the bars. fetchAccountInfo fills each one from its chart entry's date,
     * so the text shown comes from the server's date and not from the view's name.
     */
    lateinit var txtSat: TextView
    lateinit var txtSun: TextView
    lateinit var txtMon: TextView
    lateinit var txtTue: TextView
    lateinit var txtWed: TextView
    lateinit var txtThu: TextView
    lateinit var txtFri: TextView

    /**
     * Shows "Updated: " and a time, either from a successful upload in uploadTodaySteps or from
     * the stored last_update_time in restoreState.
     */
    lateinit var txtUpdateTime: TextView
    lateinit var txtGood: TextView
    lateinit var txtProfileName: TextView
    /**
     * Pull-to-refresh container. The upload and account callbacks stop its spinner when they
     * finish.
     */
    lateinit var refreshHome: SwipeRefreshLayout
    lateinit var btnNotification: ImageView
    lateinit var challengesItemViewPager: ViewPager
    lateinit var dotsIndicator: DotsIndicator
    /**
     * Persistent store for the running count (steps), the day of year that count belongs to
     * (days), the ad counter under "Count" and the last update time. It is created in bindViews.
     */
    lateinit var stepStore: StepPrefs

     /**
      * Running step count shown in txtStep. It rises by one per detected step, is written to
      * stepStore.steps on every step, and is reloaded from the store by restoreState.
      */
     var totalSteps: Int = 0
    /**
     * Steps since the last periodic upload. Reaching 50 sends the count and resets this to 0.
     */
    var validSteps :Int = 0
    /**
     * Day of year the stored count belongs to, copied from stepStore.days. It is compared with
     * today's Calendar.DAY_OF_YEAR to detect a new day.
     */
    var savedDay: Int = 0
    /**
     * Assigned only by restoreState, from the store or its "00:00 am" fallback.
     */
    lateinit var lastUpdateTime: String
    /**
     * Mirrors the last setUserVisibleHint value. onResume and restoreState register the sensor
     * only while it is true, so a page hidden in the pager counts no steps.
     */
    var fragmentVisible = false
    /**
     * Made visible by notifyChallengesHidden whenever there are no challenges to list or the
     * request fails.
     */
    private lateinit var txtNoChallenges: TextView
    private lateinit var shimmerFrameLayout: ShimmerFrameLayout
     lateinit var btnDrawer: ImageView
    lateinit var constShimmer: ConstraintLayout
    /**
     * Visible only when the account reply's isNotification converts to 1.
     */
    lateinit var notifyUser: ImageView
    /**
     * Daily step cap from the account reply. It stays 1 until the first status 1 reply, and it
     * caps the low earning figure.
     */
    var stepLimit: Int = 1
    /**
     * Holds the account's isNotification value as an Int, where 1 shows the notifyUser marker.
     */
    var notificationEnabled = 0

    //Count Today Total Step
    var todaySteps = 0

    override fun onDestroy() {
        // The interstitial and the native ad are destroyed before the fragment goes, so the ad
        // objects are released with it.
        interstitialAd?.destroy()
        nativeAd?.destroy()
        super.onDestroy()
    }

    /**
     * Stops the sensor first, then sends the count if the user is signed in and online. When
     * savedDay equals today, the whole totalSteps is sent. On a new day, the server's todaySteps
     * is taken off first and today is recorded as the stored day.
     */
    override fun onPause() {
        super.onPause()

        paused = true
        try {
            // Unregistering before the upload means no steps arrive while paused. If bindViews
            // never ran, the lateinit sensorManager throws here and the catch skips the rest of
            // the method.
            sensorManager.unregisterListener(instance, stepSensor)
            if (isOnline()) {
                if (AuthHelper(requireContext()).isSignedIn()) {
                    savedDay = stepStore.days
                    val current = Calendar.getInstance()
                    val today = current[Calendar.DAY_OF_YEAR]
                    // Worked case on a new day: with totalSteps 5200 and todaySteps 5000, it sends
                    // 200. It then stores stepStore.steps minus 5000 as both totalSteps and the
                    // stored count.
                    if (today != savedDay) {
                        uploadTodaySteps(totalSteps - todaySteps)
                        totalSteps = stepStore.steps - todaySteps
                        stepStore.steps = totalSteps
                        stepStore.days = today
                    } else {
                        uploadTodaySteps(totalSteps)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Re-registers the sensor only when the page is visible, the user is signed in and sensorReady
     * is set. Otherwise counting stays off until setUserVisibleHint or restoreState turns it on.
     */
    override fun onResume() {
        super.onResume()
        paused = false
        try {
            if (fragmentVisible) {
                if (AuthHelper(requireContext()).isSignedIn() && sensorReady) {
                    // SENSOR_DELAY_FASTEST asks for samples as fast as the device delivers them,
                    // giving the detector its densest stream of readings.
                    sensorManager.registerListener(
                        instance,
                        stepSensor,
                        SensorManager.SENSOR_DELAY_FASTEST
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Looks up every view once, points the companion's instance at this fragment, and wires the
     * accelerometer to a new ShakeDetector. instance is set before setListener so that the
     * detector receives this fragment. If a lookup fails part way through, the later fields stay
     * uninitialised, and their first use throws inside the caller's catch.
     */
    private fun bindViews() {
        try {
            instance = this
            notifyUser = requireView().findViewById(R.id.notifyUser)
            btnDrawer = requireView().findViewById(R.id.btnDrawer)
            stepSeekBar = requireView().findViewById(R.id.stepSeekBar)
            seekbarSat = requireView().findViewById(R.id.seekbarSat)
            seekbarSun = requireView().findViewById(R.id.seekbarSun)
            seekbarMon = requireView().findViewById(R.id.seekbarMon)
            seekbarTue = requireView().findViewById(R.id.seekbarTue)
            seekbarWed = requireView().findViewById(R.id.seekbarWed)
            seekbarThu = requireView().findViewById(R.id.seekbarThu)
            seekbarFri = requireView().findViewById(R.id.seekbarFri)
            refreshHome = requireView().findViewById(R.id.refreshHome)
            txtStep = requireView().findViewById(R.id.txtStep)
            txtDistance = requireView().findViewById(R.id.txtDistance)
            txtCal = requireView().findViewById(R.id.txtCal)
            // txt_0 and txt_20 hold the low and high earning figures that fetchAccountInfo writes.
            txtLowEarning = requireView().findViewById(R.id.txt_0)
            txtHighEarning = requireView().findViewById(R.id.txt_20)
            txtTotalStep = requireView().findViewById(R.id.txtTotalStep)
            txtTotalBalance = requireView().findViewById(R.id.txtTotalBalance)
            txtSatStep = requireView().findViewById(R.id.txtSatStep)
            txtSunStep = requireView().findViewById(R.id.txtSunStep)
            txtMonStep = requireView().findViewById(R.id.txtMonStep)
            txtTueStep = requireView().findViewById(R.id.txtTueStep)
            txtWedStep = requireView().findViewById(R.id.txtWedStep)
            txtThuStep = requireView().findViewById(R.id.txtThuStep)
            txtFriStep = requireView().findViewById(R.id.txtFriStep)
            txtSat = requireView().findViewById(R.id.txtSat)
            txtSun = requireView().findViewById(R.id.txtSun)
            txtMon = requireView().findViewById(R.id.txtMon)
            txtTue = requireView().findViewById(R.id.txtTue)
            txtWed = requireView().findViewById(R.id.txtWed)
            txtThu = requireView().findViewById(R.id.txtThu)
            txtFri = requireView().findViewById(R.id.txtFri)
            txtUpdateTime = requireView().findViewById(R.id.txtUpdateTime)
            txtGood = requireView().findViewById(R.id.txtGood)
            txtProfileName = requireView().findViewById(R.id.txtProfileName)
            btnNotification = requireView().findViewById(R.id.btnNotification)
            challengesItemViewPager = requireView().findViewById(R.id.challengesItemViewPager)
            dotsIndicator = requireView().findViewById(R.id.dots_indicator)
            // A fresh detector is made on every bind, and this fragment is given to it as its
            // StepListener; onStepCounted below is that listener method.
            stepCounter = ShakeDetector()
            stepCounter.setListener(instance)
            sensorManager =
                requireContext().getSystemService(Context.SENSOR_SERVICE) as SensorManager
            // getDefaultSensor gives null on a device with no accelerometer, which is why
            // stepSensor is declared nullable.
            stepSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
            stepStore = StepPrefs(requireContext())

            txtNoChallenges = requireView().findViewById(R.id.txtNoChallenges)
            shimmerFrameLayout = requireView().findViewById(R.id.shimmer_layout)
            constShimmer = requireView().findViewById(R.id.constShimmer)

            // The native ad request starts only after the views exist, because its load callback
            // looks up native_ad_container in this view.
            loadNativeAd()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only inflates the layout. attachToRoot is false because the fragment manager adds the view
     * itself, and all view lookups wait for onViewCreated.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }


    /**
     * Binds the views, then loads the account and challenges when online and signed in. It also
     * picks the greeting, requests the first reward ad, and hooks up the refresh and notification
     * listeners. bindViews has to come first, since every later step reads its lateinit fields.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        try {

            bindViews()

            btnDrawer.setOnClickListener {
                (requireActivity() as MainActivity).toggleDrawer()
            }

            // When offline or signed out, nothing is fetched, so the challenge shimmer keeps
            // running. No restoreState call comes from this path either, so this path does not set
            // sensorReady.
            if (isOnline()) {
                if (AuthHelper(requireContext()).isSignedIn()) {
                    fetchAccountInfo()
                    fetchChallenges()
                }
            } else {
                FancyToast.makeText(
                    requireContext(),
                    getString(R.string.txtNoInternet),
                    Toast.LENGTH_SHORT,
                    3,
                    false
                )
                    .show()
            }

            setSeekBarTouchListeners()
            // Hours 0 to 11 give the morning greeting, 12 to 15 the afternoon one, and 16 to 23
            // the evening one. HOUR_OF_DAY is always 0 to 23, so exactly one branch matches; at
            // 15:59 the hour is 15, which gives afternoon.
            try {
                val cal = Calendar.getInstance()
                val hour = cal[Calendar.HOUR_OF_DAY]
                if (hour >= 0 && hour < 12) {
                    txtGood.text = getString(R.string.txtGoodMorning)
                } else if (hour >= 12 && hour < 16) {
                    txtGood.text = getString(R.string.txtGoodAfternoon)
                } else if (hour >= 16 && hour < 24) {
                    txtGood.text = getString(R.string.txtGoodEvening)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                // adListener is created before this first request and is reused by showRewardAd
                // for later ones, so it must exist before the hundredth step.
                adListener = AdColonyAdListener(this)
                val adUnitId: String = getString(R.string.adcolony_zone_id)
                AdColony.requestInterstitial(adUnitId, adListener, AdColonyAdOptions())
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Both listeners receive this fragment, which they can call back into.
            refreshHome.setOnRefreshListener(StepRefreshListener(this))

            btnNotification.setOnClickListener(NotificationClickListener(this))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends todayStepCount as the day's steps, along with the stored user id and device token. A
     * count of zero or less sends nothing; offline shows a toast; signed out does nothing. On
     * status 1 the time is shown and stored and the account is reloaded. Status 2 ends the
     * session. Any other status changes nothing.
     */
    fun uploadTodaySteps(todayStepCount: Int) {
        try {
            if (todayStepCount > 0) {
                if (isOnline()) {
                    if (AuthHelper(requireContext()).isSignedIn()) {
                        val jsonObject = JSONObject()
                        jsonObject.put("ApiSecret", ApiConstants.apiSecret)
                        val mPrefs = requireContext().getSharedPreferences(
                            "StepUp",
                            Context.MODE_PRIVATE
                        )
                        var userid = ""
                        try {
                            userid = mPrefs.getString("userid", "")!!
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                        jsonObject.put("UserId", userid)
                        val mPrefs2 = requireContext().getSharedPreferences(
                            "StepUp",
                            Context.MODE_PRIVATE
                        )
                        var device_token = ""
                        try {
                            device_token = mPrefs2.getString("device_token", "")!!
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                        jsonObject.put("DeviceToken", device_token)
                        jsonObject.put("Step", todayStepCount.toString())
                        // The org.json object is serialised and reparsed into Gson's JsonObject,
                        // because the API method takes Gson's type.
                        val call: Call<UpdateTodayStep> = ApiClient.apiService.updateTodaySteps(
                            JsonParser().parse(jsonObject.toString()) as JsonObject
                        )
                        // Retrofit on Android delivers this callback on the main thread, which is
                        // why the views are written directly. The fragment may be detached by
                        // then, in which case requireContext throws into the inner catch.
                        call.enqueue(object : Callback<UpdateTodayStep> {
                            override fun onResponse(
                                call: Call<UpdateTodayStep>,
                                response: Response<UpdateTodayStep>
                            ) {
                                try {
                                    val madata = response.body()
                                    // A null body makes this test false and the madata!! below
                                    // throw. The catch absorbs that, so an empty reply changes
                                    // nothing on screen.
                                    if (madata?.status == 1) {
                                        // "hh:mm aa" gives a 12-hour time such as 03:07 followed
                                        // by the locale's am or pm marker. The same text is saved
                                        // under last_update_time so restoreState can show it
                                        // later.
                                        val simpleDateFormat = SimpleDateFormat(
                                            "hh:mm aa",
                                            Locale.UK
                                        )
                                        val currentDateAndTime =
                                            simpleDateFormat.format(Date())
                                        txtUpdateTime.text = "Updated: $currentDateAndTime"
                                        try {
                                            val editor: SharedPreferences.Editor
                                            editor = stepStore.editor
                                            editor.putString(
                                                "last_update_time",
                                                currentDateAndTime.toString()
                                            )
                                            // commit writes synchronously, so the time is already
                                            // stored before the account reload triggered below can
                                            // reach restoreState, which reads it back.
                                            editor.commit()
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                        refreshHome.isRefreshing = false
                                        // Reloads wallet, chart and earnings so they include the
                                        // steps just accepted. That reply also stops the refresh
                                        // spinner again.
                                        fetchAccountInfo()
                                    } else if (madata!!.status == 2) {
                                        // Status 2 is handled as a lost session: signOut(1), a
                                        // toast with the server's message, then the sign-in sheet.
                                        AuthHelper(requireContext()).signOut(1)
                                        FancyToast.makeText(
                                            requireContext(),
                                            madata.msg,
                                            Toast.LENGTH_SHORT,
                                            3,
                                            false
                                        )
                                            .show()
                                        (requireActivity() as MainActivity).showSignInSheet()
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }

                            // A network failure leaves the shown time and the counts as they were.
                            // The next 50-step or pause upload tries again. A pull-to-refresh
                            // spinner is stopped, since no account reload follows.
                            override fun onFailure(call: Call<UpdateTodayStep>, t: Throwable) {
                                refreshHome.isRefreshing = false
                            }
                        })
                    }
                } else {
                    FancyToast.makeText(
                        requireContext(),
                        getString(R.string.txtNoInternet),
                        Toast.LENGTH_SHORT,
                        3,
                        false
                    )
                        .show()
                }
            } else {
                // Nothing is sent, so no account reload stops a pull-to-refresh spinner.
                refreshHome.isRefreshing = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Requests page 1 of the "Upcoming" challenges, then replaces the shimmer placeholder with
     * either the pager or the empty message. Status 1 with entries fills the pager and binds the
     * dots indicator to it. An empty list, any other status, or a network failure shows
     * txtNoChallenges, and status 2 also signs the user out.
     */
    fun fetchChallenges() {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("ApiSecret", ApiConstants.apiSecret)
            val mPrefs = requireContext().getSharedPreferences(
                "StepUp",
                Context.MODE_PRIVATE
            )
            var userid = ""
            try {
                userid = mPrefs.getString("userid", "")!!
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            jsonObject.put("UserId", userid)
            val mPrefs2 = requireContext().getSharedPreferences(
                "StepUp",
                Context.MODE_PRIVATE
            )
            var device_token = ""
            try {
                device_token = mPrefs2.getString("device_token", "")!!
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            jsonObject.put("DeviceToken", device_token)
            jsonObject.put("Type", "Upcoming")
            jsonObject.put("Page", 1)
            val call: Call<ChallengesList> =
                ApiClient.apiService.getChallenges(JsonParser().parse(jsonObject.toString()) as JsonObject)
            call.enqueue(object : Callback<ChallengesList> {
                override fun onResponse(
                    call: Call<ChallengesList>,
                    response: Response<ChallengesList>
                ) {
                    try {
                        val challengesList = response.body()
                        if (challengesList?.status == 1) {
                            // A new adapter is built on each call, so a repeat fetch from
                            // setUserVisibleHint replaces the pages rather than adding to them.
                            if (challengesList.info!!.size != 0) {
                                challengesItemViewPager.setVisibility(View.VISIBLE)
                                val adapter = ChallengesPagerAdapter2(
                                    requireContext(),
                                    challengesList.info
                                )
                                shimmerFrameLayout.stopShimmer()
                                shimmerFrameLayout.hideShimmer()
                                shimmerFrameLayout.setVisibility(View.GONE)
                                constShimmer.setVisibility(View.GONE)
                                txtNoChallenges.setVisibility(View.GONE)
                                challengesItemViewPager.adapter = adapter
                                dotsIndicator.setViewPager(challengesItemViewPager)
                            } else {
                                notifyChallengesHidden()
                            }
                        } else if (challengesList!!.status == 2) {
                            notifyChallengesHidden()
                            AuthHelper(requireContext()).signOut(1)
                            FancyToast.makeText(
                                requireContext(),
                                challengesList.msg,
                                Toast.LENGTH_SHORT,
                                3,
                                false
                            )
                                .show()
                            (requireActivity() as MainActivity).showSignInSheet()
                        } else {
                            notifyChallengesHidden()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<ChallengesList>, t: Throwable) {
                    notifyChallengesHidden()
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shared end state for every case without challenges: the pager and both shimmer views are
     * gone and the empty-state text appears. Calling it more than once leaves the same state.
     */
    private fun notifyChallengesHidden() {
        challengesItemViewPager.setVisibility(View.GONE)
        shimmerFrameLayout.stopShimmer()
        shimmerFrameLayout.hideShimmer()
        shimmerFrameLayout.setVisibility(View.GONE)
        constShimmer.visibility = View.GONE
        txtNoChallenges.setVisibility(View.VISIBLE)
    }

    /**
     * Loads the account with its "chart" data. On status 1 it fills the profile, wallet, earnings,
     * today's bar and the seven-day chart, and seeds an empty stored count from the server before
     * handing over to restoreState. Status 2 signs the user out. Any other status only shows the
     * server's message.
     */
    fun fetchAccountInfo() {
        try {
            if (isOnline()) {
                val jsonObject = JSONObject()
                jsonObject.put("ApiSecret", ApiConstants.apiSecret)
                val mPrefs = requireContext().getSharedPreferences(
                    "StepUp",
                    Context.MODE_PRIVATE
                )
                var userid = ""
                try {
                    userid = mPrefs.getString("userid", "")!!
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                jsonObject.put("UserId", userid)
                val mPrefs2 = requireContext().getSharedPreferences(
                    "StepUp",
                    Context.MODE_PRIVATE
                )
                var device_token = ""
                try {
                    device_token = mPrefs2.getString("device_token", "")!!
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                jsonObject.put("DeviceToken", device_token)
                jsonObject.put("Type", "chart")
                val call: Call<GetAccountInfo> =
                    ApiClient.apiService.getAccountInfo(JsonParser().parse(jsonObject.toString()) as JsonObject)
                call.enqueue(object : Callback<GetAccountInfo> {
                    override fun onResponse(
                        call: Call<GetAccountInfo>,
                        response: Response<GetAccountInfo>
                    ) {
                        try {
                            val mainData = response.body()
                            if (mainData?.status == 1) {
                                val dataInfo = mainData.info
                                // isNotification is converted with toInt, and only 1 shows the
                                // notifyUser marker. Any other value hides it.
                                if (dataInfo!!.isNotification.toInt() == 1) {
                                    notifyUser.visibility = View.VISIBLE
                                } else {
                                    notifyUser.visibility = View.GONE
                                }
                                notificationEnabled = dataInfo.isNotification.toInt()
                                // An empty name leaves whatever txtProfileName already shows.
                                if (dataInfo.name != "") {
                                    txtProfileName.text = dataInfo.name
                                }
                                // stepLimit sets both the earnings cap and stepSeekBar.max. A null
                                // feesInfo or stepLimit throws here, and the catch then skips the
                                // whole rest of this update, including restoreState.
                                stepLimit = dataInfo.feesInfo?.stepLimit!!.toInt()
                                txtDistance.text = dataInfo.walletInfo!!.kms.toString()
                                txtCal.text = dataInfo.walletInfo.cal.toString()

                                //Count Today Total Step
                                todaySteps = dataInfo.walletInfo.todayStep?.toInt()!!
                                // RoundingMode.DOWN truncates, so a ratio of 4.567 shows as 4.56,
                                // never rounded up to 4.57.
                                val df = DecimalFormat("0.00")
                                df.roundingMode = RoundingMode.DOWN
                                // Earnings so far today, capped at the daily step limit
                                var finalLowEarning =
                                    dataInfo.feesInfo?.earningStep?.toDouble()
                                        ?.let {
                                            (if (todaySteps >= stepLimit) stepLimit.toDouble() else dataInfo.walletInfo.todayStep!!.toDouble()) / it
                                        }
                                // The low figure is min(today's steps, stepLimit) divided by
                                // earningStep; the high figure is stepLimit divided by
                                // earningStep. With stepLimit 10000 and earningStep 1000, 4500
                                // steps shows 4.50$ against a high of 10.00$. At 12000 steps the
                                // count is capped at 10000, so the low figure also reads 10.00$.
                                var finalHighEarning =
                                    dataInfo.feesInfo.earningStep?.toDouble()
                                        ?.let { dataInfo.feesInfo.stepLimit!!.toDouble() / it }
                                txtLowEarning.text = df.format(finalLowEarning) + "\$"
                                txtHighEarning.text = df.format(finalHighEarning) + "\$"
                                // The bar runs from 0 to the daily limit. A ProgressBar clamps
                                // progress to its max, so a count above the limit shows as a full
                                // bar.
                                stepSeekBar.max = dataInfo.feesInfo.stepLimit!!.toInt();
                                stepSeekBar.progress =
                                    dataInfo.walletInfo.todayStep!!.toInt();
                                // formatCompactNumber shortens large totals: 2,500,000 is shown as
                                // 2.50M.
                                txtTotalStep.text =
                                    formatCompactNumber(dataInfo.walletInfo.totalStep!!.toInt())
                                txtTotalBalance.text = dataInfo.walletInfo.balance.toString() + "\$"
                                // maxValue is the largest step count in the chart, and it becomes
                                // every bar's max so that the busiest day fills its bar and the
                                // others scale to it. With a peak of 8000, a 4000-step day fills
                                // half its bar. If every entry is 0, the max stays 0.
                                var maxValue = 0;
                                dataInfo.chart.forEach { item ->
                                    if (maxValue < item.step) {
                                        maxValue = item.step
                                    }
                                }
                                // Entries are placed by position, from index 0 on the first bar to
                                // index 6 on the last, and each label is the weekday of that
                                // entry's own date. An entry past index 6 matches no branch and is
                                // not shown. Fewer than seven entries leave the remaining bars as
                                // they were.
                                dataInfo.chart.forEachIndexed { index, chartInfo ->
                                    val serverInputFormat =
                                        SimpleDateFormat("yyyy-MM-dd", Locale.UK)
                                    // A date not in yyyy-MM-dd form makes parse throw
                                    // ParseException, which ends the loop and the rest of this
                                    // update inside the catch.
                                    val chartDate = serverInputFormat.parse(chartInfo.date)

                                    // "EEE" with Locale.UK gives a three-letter English day name.
                                    val dayNameFormat = SimpleDateFormat("EEE", Locale.UK)
                                    val dayName = dayNameFormat.format(chartDate)
                                    when (index) {
                                        0 -> {
                                            txtSat.text = dayName
                                            txtSatStep.text =
                                                formatCompactNumber(chartInfo.step).toString()
                                            seekbarSat.max = maxValue
                                            seekbarSat.progress = chartInfo.step;
                                        }
                                        1 -> {
                                            txtSun.text = dayName
                                            txtSunStep.text =
                                                formatCompactNumber(chartInfo.step).toString()
                                            seekbarSun.max = maxValue
                                            seekbarSun.progress = chartInfo.step;
                                        }
                                        2 -> {
                                            txtMon.text = dayName
                                            txtMonStep.text =
                                                formatCompactNumber(chartInfo.step).toString()
                                            seekbarMon.max = maxValue
                                            seekbarMon.progress = chartInfo.step;
                                        }
                                        3 -> {
                                            txtTue.text = dayName
                                            txtTueStep.text =
                                                formatCompactNumber(chartInfo.step).toString()
                                            seekbarTue.max = maxValue
                                            seekbarTue.progress = chartInfo.step;
                                        }
                                        4 -> {
                                            txtWed.text = dayName
                                            txtWedStep.text =
                                                formatCompactNumber(chartInfo.step).toString()
                                            seekbarWed.max = maxValue
                                            seekbarWed.progress = chartInfo.step;
                                        }
                                        5 -> {
                                            txtThu.text = dayName
                                            txtThuStep.text =
                                                formatCompactNumber(chartInfo.step).toString()
                                            seekbarThu.max = maxValue
                                            seekbarThu.progress = chartInfo.step;
                                        }
                                        6 -> {
                                            txtFri.text = dayName
                                            txtFriStep.text =
                                                formatCompactNumber(chartInfo.step).toString()
                                            seekbarFri.max = maxValue
                                            seekbarFri.progress = chartInfo.step;
                                        }
                                    }
                                }
                                // The server's today figure is copied into the store only when the
                                // stored count is 0 or less and the server figure is not 0. A
                                // positive stored count is kept as it is. For example, a stored 0
                                // with a server figure of 3200 stores 3200, which restoreState
                                // then loads and shows.
                                val stepCount = stepStore.steps
                                if (stepCount <= 0) {
                                    if (dataInfo.walletInfo.todayStep?.toInt() != 0) {
                                        stepStore.steps =
                                            dataInfo.walletInfo.todayStep?.toInt()!!
                                    }
                                }
                                // restoreState runs after a status 1 response, or after a failed
                                // request with the stored figures alone.
                                restoreState(this@StepCountFragment)
                                refreshHome.isRefreshing = false
                            } else if (mainData!!.status == 2) {
                                AuthHelper(requireContext()).signOut(1)
                                FancyToast.makeText(
                                    requireContext(),
                                    mainData.msg,
                                    Toast.LENGTH_SHORT,
                                    3,
                                    false
                                )
                                    .show()
                                (requireActivity() as MainActivity).showSignInSheet()
                            } else {
                                // Any status other than 1 or 2 only shows the message.
                                // restoreState is not called here, so sensorReady is left as it
                                // was.
                                FancyToast.makeText(
                                    requireContext(),
                                    mainData.msg,
                                    Toast.LENGTH_SHORT,
                                    3,
                                    false
                                )
                                    .show()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    // Without the account figures the count goes on from the stored one, and the next
                    // refresh asks again.
                    override fun onFailure(call: Call<GetAccountInfo>, t: Throwable) {
                        refreshHome.isRefreshing = false
                        restoreState(this@StepCountFragment)
                        try {
                            // The toast has its own try because requireContext throws once the
                            // fragment is detached; restoreState has already run by this point.
                            FancyToast.makeText(requireContext(), "something went wrong. please try again.", Toast.LENGTH_SHORT, 3, false).show()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
            } else {
                // When offline, no request is made, and restoreState is not reached from this
                // branch.
                FancyToast.makeText(
                    requireContext(),
                    getString(R.string.txtNoInternet),
                    Toast.LENGTH_SHORT,
                    3,
                    false
                )
                    .show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns true only when an active network exists and reports itself both available and
     * connected. Any exception, such as requireContext on a detached fragment, gives false.
     */
    private fun isOnline(): Boolean {
        try {
            val connectivityManager = requireContext().getSystemService(
                Context.CONNECTIVITY_SERVICE
            ) as ConnectivityManager
            val netInfo = connectivityManager.activeNetworkInfo
            return netInfo != null && netInfo.isAvailable && netInfo.isConnected
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Gives each of the eight seek bars the shared INSTANCE of a touch listener. The lint
     * suppression covers setting a touch listener on a view without a matching performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setSeekBarTouchListeners() {
        try {
            stepSeekBar.setOnTouchListener(HomeTouchBlocker.INSTANCE)
            seekbarSat.setOnTouchListener(SettingsTouchBlocker.INSTANCE)
            seekbarSun.setOnTouchListener(ChallengeTouchBlocker.INSTANCE)
            seekbarMon.setOnTouchListener(StepsTouchBlocker.INSTANCE)
            seekbarThu.setOnTouchListener(RewardsTouchBlocker.INSTANCE)
            seekbarWed.setOnTouchListener(ProfileTouchBlocker.INSTANCE)
            seekbarTue.setOnTouchListener(LeaderboardTouchBlocker.INSTANCE)
            seekbarFri.setOnTouchListener(ShopTouchBlocker.INSTANCE)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Today's progress bar and the seven chart bars, bound in bindViews and given their max and
     * progress in fetchAccountInfo.
     */
    lateinit var stepSeekBar: AppCompatSeekBar
    lateinit var seekbarSat: AppCompatSeekBar
    lateinit var seekbarSun: AppCompatSeekBar
    lateinit var seekbarMon: AppCompatSeekBar
    lateinit var seekbarTue: AppCompatSeekBar
    lateinit var seekbarWed: AppCompatSeekBar
    lateinit var seekbarThu: AppCompatSeekBar
    lateinit var seekbarFri: AppCompatSeekBar
    private var sensorReady = false
    @JvmField var stepSensor: Sensor? = null

    /**
     * Requests a single native ad and, once it loads, renders it into native_ad_container at full
     * width and 800 pixels high. Errors, clicks and impressions have empty handlers, so a failed
     * load leaves the container empty.
     */
    private fun loadNativeAd() {
        try {
            nativeAd = NativeAd(requireContext(), getString(R.string.native_ads))
            val listener: NativeAdListener = object : NativeAdListener {
                override fun onMediaDownloaded(ad: Ad) {}
                override fun onError(ad: Ad, adError: AdError) {}
                override fun onAdLoaded(ad: Ad) {
                    // An ad that arrives after the view is gone is not shown.
                    if (view == null) return
                    val layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        800
                    )
                    // render builds a ready-made view from the loaded nativeAd, so no ad layout is
                    // inflated here.
                    val adView: View =
                        NativeAdView.render(requireContext(), nativeAd)
                    val nativeAdLayout: NativeAdLayout = requireView().findViewById(
                        R.id.native_ad_container
                    )
                    nativeAdLayout.addView(adView, layoutParams)
                }

                override fun onAdClicked(ad: Ad) {}
                override fun onLoggingImpression(ad: Ad) {}
            }
            nativeAd?.loadAd(
                nativeAd?.buildLoadAdConfig()?.withAdListener(listener)
                    ?.build()
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Shows a blocking progress dialog, replaces any earlier interstitial, and loads a new one
     * that is shown as soon as it arrives. While the ad is on screen, the sensor is unregistered
     * and adShowing makes onStepCounted drop steps. On dismissal the sensor is registered again if
     * the user is still signed in. A load error only closes the dialog.
     */
    private fun showInterstitialAd( )
    {
        try{
            val progressdialog = ProgressDialog.show(requireContext(), "", "Loading Ad. Please wait...", true)
            // Only one reference is held in interstitialAd, so the previous ad is destroyed before
            // the new one takes its place.
            interstitialAd?.destroy()
            interstitialAd = InterstitialAd(requireContext(), getString(R.string.interstital_ads))

            // Set a listener to get notified on changes or when the user interact with the ad.
            val interstitialAdListener: InterstitialAdListener = object : InterstitialAdListener {
                override fun onInterstitialDisplayed(ad: Ad) {
                    // Interstitial ad displayed callback
                    try{
                        Log.d("HomeAds","fbdisplay")
                        adShowing = true
                        // getInstance returns the companion's instance, the same listener used
                        // when the sensor was registered, so this removes that registration.
                        sensorManager.unregisterListener(getInstance(), stepSensor)
                    }catch (e: Exception){
                        e.printStackTrace()
                    }
                }

                override fun onError(ad: Ad, adError: AdError) {
                    // Ad error callback
                    progressdialog.dismiss()

                }

                override fun onAdLoaded(ad: Ad) {
                    // Interstitial ad is loaded and ready to be displayed
                    try{
                        // Show the ad
                        interstitialAd!!.show()
                        progressdialog.dismiss()
                    }catch (e: Exception){
                        e.printStackTrace()
                    }
                }

                override fun onAdClicked(ad: Ad) {
                    // Ad clicked callback
                }

                override fun onLoggingImpression(ad: Ad) {
                    // Ad impression logged callback
                }

                override fun onInterstitialDismissed(ad: Ad) {
                    // Interstitial dismissed callback
                    try{
                        Log.d("HomeAds","fbclose")
                        adShowing = false
                        if (AuthHelper(requireContext()).isSignedIn()) {
                            sensorManager.registerListener(getInstance(), stepSensor, SensorManager.SENSOR_DELAY_FASTEST)
                        }
                    }catch (e: Exception){
                        e.printStackTrace()
                    }
                }
            }

            interstitialAd?.loadAd(
                interstitialAd?.buildLoadAdConfig()?.withAdListener(interstitialAdListener)!!
                    .build()
            )
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Tracks whether this pager page is visible. When it becomes visible with a signed-in user and
     * sensorReady set, the sensor is registered and challenges are fetched again, and the early
     * return skips the unregister. Every other case, including becoming hidden, unregisters the
     * sensor. fragmentVisible is recorded first, so it is kept even when a later line throws
     * before bindViews has run.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        try {
            fragmentVisible = isVisibleToUser
            if (isVisibleToUser) {
                if (AuthHelper(requireContext()).isSignedIn()) {
                    if (sensorReady) {
                        sensorManager.registerListener(
                            instance,
                            stepSensor,
                            SensorManager.SENSOR_DELAY_FASTEST
                        )
                        fetchChallenges()
                        return
                    }
                }
            }
            sensorManager.unregisterListener(instance, stepSensor)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Steps counted toward the next ad, stored under "Count" so restoreState can bring it back
     * after a restart. At 100 the reward ad opens; at 200 an interstitial opens and the counter
     * resets to 0.
     */
    var adStepCount = 0
    /**
     * Shows the held reward ad if one is loaded and not expired. Otherwise it requests another
     * with the listener made in onViewCreated and closes the dialog at once, so no ad appears for
     * this step. A null rewardAd makes the isExpired == false test fail, which takes the request
     * branch.
     */
    private fun showRewardAd() {
        try {
            val progressdialog = ProgressDialog.show(requireContext(), "", "Loading Ad. Please wait...", true)
            if (rewardAd?.isExpired == false) {
                progressdialog.dismiss()
                rewardAd!!.show()
            } else {
                AdColony.requestInterstitial(getString(R.string.adcolony_zone_id), adListener, AdColonyAdOptions())
                progressdialog.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Handles one detected step while the user is signed in and no interstitial is on screen. It
     * raises totalSteps, validSteps and adStepCount, opens ads at 100 and 200, sends the count
     * every 50 steps, stores the count and the ad counter, and updates txtStep.
     */
    override fun onStepCounted(stepCount: Long) {
        try {
            // Steps are counted offline too; the upload every 50 steps says when there is no
            // network, and the next one sends the whole running count.
            if (AuthHelper(requireContext()).isSignedIn()) {
                if (!adShowing) {
                    totalSteps++
                    validSteps++
                    adStepCount++
                    if (adStepCount == 100) {
                        showRewardAd()
                    } else if (adStepCount == 200) {
                        adStepCount = 0
                        showInterstitialAd()
                    }
                    Log.d("TotalSteps", "" + totalSteps)
                    // At 50 steps on the same stored day, the whole running count is sent. On a
                    // new day, the server's todaySteps is taken off first: with totalSteps 5050
                    // and todaySteps 5000 it sends 50, keeps 50 as the new count, and stores today
                    // as the day.
                    if (validSteps == 50) {
                        val current = Calendar.getInstance()
                        val today = current[Calendar.DAY_OF_YEAR]
                        Log.d("Home", "" + today)
                        savedDay = stepStore.days
                        if (today != savedDay) {
                            uploadTodaySteps(totalSteps - todaySteps)
                            Log.d("difference", "numstep: $totalSteps")
                            Log.d("difference", "" + (totalSteps - todaySteps))
                            Log.d("difference", "todaystep: $todaySteps")
                            totalSteps = totalSteps - todaySteps
                            validSteps = 0
                            stepStore.steps = totalSteps
                            stepStore.days = today
                        } else {
                            uploadTodaySteps(totalSteps)
                        }
                        validSteps = 0
                    }
                    // The count is stored on every step, so a restart through restoreState resumes
                    // from the last step. On a new day this writes the same lowered value a second
                    // time.
                    stepStore.steps = totalSteps
                    try {
                        val editor: SharedPreferences.Editor
                        editor = stepStore.editor
                        editor.putInt("Count", adStepCount)
                        // commit writes at once on every step, so the stored "Count" always
                        // matches adStepCount.
                        editor.commit()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    txtStep.text = totalSteps.toString()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Replaced on each showInterstitialAd call; onDestroy releases whichever one is held last.
     */
    var interstitialAd: InterstitialAd? = null
    @JvmField var rewardAd: AdColonyInterstitial? = null
    /**
     * Created in onViewCreated and passed to every reward-ad request.
     */
    lateinit var adListener: AdColonyInterstitialListener
    var nativeAd: NativeAd? = null
    lateinit var sensorManager: SensorManager
    var paused: Boolean = false

     /**
      * True while an interstitial is on screen. onStepCounted ignores steps while it is set.
      */
     @JvmField var adShowing = false

    /**
     * Created in bindViews and fed every accelerometer sample by onSensorChanged.
     */
    lateinit var stepCounter: ShakeDetector

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    /**
     * Passes each accelerometer sample to the detector: its timestamp in nanoseconds, as
     * SensorEvent supplies it, and its x, y and z values in that order. Other sensor types are
     * ignored.
     */
    override fun onSensorChanged(event: SensorEvent) {
        try {
            if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
                val sensorData = event.values
                val xData = sensorData[0]
                val yData = sensorData[1]
                val zData = sensorData[2]
                val timeStamp = event.timestamp
                stepCounter.processSensorData(timeStamp, xData, yData, zData)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

     /**
      * Main figures bound in bindViews. txtStep shows the live count; the others are filled from
      * the account reply.
      */
     lateinit var txtStep: TextView
     lateinit var txtDistance: TextView
     lateinit var txtCal: TextView
     lateinit var txtLowEarning: TextView
     lateinit var txtHighEarning: TextView
     lateinit var txtTotalStep: TextView
     lateinit var txtTotalBalance: TextView
     lateinit var  txtSatStep: TextView

    // Formats a number with a k/M/B/T/P/E suffix from one thousand upwards
    fun formatCompactNumber(num: Number): String {
        try {
            val suffixes = charArrayOf(' ', 'k', 'M', 'B', 'T', 'P', 'E')
            val numValue: Long = num.toLong()
            // The digit count comes from floor(log10(n)). For 1500 it is 3, giving base 1 and
            // "1.50k"; for 2,500,000 it is 6, giving base 2 and "2.50M". For 950 it is 2, which
            // falls to the grouped form "950". Zero gives log10 of negative infinity, which toInt
            // turns into Int.MIN_VALUE, so it prints "0".
            val value = Math.floor(Math.log10(numValue.toDouble())).toInt()
            val base = value / 3
            return if (value >= 3 && base < suffixes.size) {
                DecimalFormat("#0.00").format(
                    numValue / 10.0.pow((base * 3).toDouble())
                ) + suffixes[base]
            } else {
                DecimalFormat("#,##0").format(numValue)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached only when the try throws, and always gives "0".
        return DecimalFormat("#,##0").format(0)
    }

    /**
     * Keeps the most recently bound fragment, and the state restore that runs after the account
     * fetch.
     */
    companion object {
        /**
         * Set in bindViews to the fragment that bound last. The sensor registrations in
         * restoreState and the interstitial callbacks use it as the listener, so the newest
         * fragment receives the readings.
         */
        private lateinit var instance: StepCountFragment

        @JvmStatic
        fun restoreState(fragment: StepCountFragment) {
            try {
                val stepStore = fragment.stepStore
                fragment.totalSteps = stepStore.steps
                fragment.adStepCount = try {
                    stepStore.preferences.getInt("Count", 0)
                } catch (e: Exception) {
                    e.printStackTrace()
                    0
                }
                fragment.savedDay = stepStore.days
                // A missing last_update_time falls back to "00:00 am", so the label always reads
                // "Updated: " followed by some time.
                fragment.lastUpdateTime = (try {
                    stepStore.preferences.getString("last_update_time", "00:00 am")
                } catch (e: Exception) {
                    e.printStackTrace()
                    "00:00 am"
                })!!
                fragment.txtStep.text = fragment.totalSteps.toString()
                fragment.txtUpdateTime.text = "Updated: " + fragment.lastUpdateTime
                val calendar = Calendar.getInstance()
                val today = calendar[Calendar.DAY_OF_YEAR]
                Log.d("Home", "" + today)
                if (today != fragment.savedDay) {
                    fragment.txtStep.text = 1.toString()
                    fragment.uploadTodaySteps(1)
                    fragment.totalSteps = stepStore.steps
                    fragment.totalSteps = 1
                    stepStore.steps = fragment.totalSteps
                    stepStore.days = today
                }
                if (AuthHelper(fragment.requireContext()).isSignedIn()) {
                    // A late account response must not restart the sensor while the fragment is
                    // paused or its page is hidden. onPause sets paused and onResume clears it.
                    if (!fragment.paused && fragment.fragmentVisible) {
                        fragment.sensorManager.registerListener(
                            instance,
                            fragment.stepSensor,
                            SensorManager.SENSOR_DELAY_FASTEST
                        )
                    }
                }
                // This flag is set only here, once the account fetch has answered or failed.
                // onResume and setUserVisibleHint register the sensor only once it is true, so no
                // steps are counted before then.
                fragment.sensorReady = true
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        @JvmStatic
        fun getInstance(): StepCountFragment {
            return instance
        }
    }

}
