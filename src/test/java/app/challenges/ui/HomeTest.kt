/*
 * Drives the home fragment inside a fully set-up MainActivity against the local API server on
 * 8089. It checks step counting, uploads, dashboard figures, refresh, day rollover, notifications
 * and challenge cards. setUp restarts the server with fresh state for each test. Tests may seed
 * server data or StepPrefs and then call start(). walk() feeds synthetic accelerometer samples,
 * and TestSupport.idle() must follow any action whose result arrives over the network before views
 * or server state are asserted.
 */
package app.challenges.ui

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.testing.TestSupport
import app.util.ApiConstants
import app.util.StepPrefs
import com.elverel.stepcount.R
import com.elverel.stepcount.activitys.EventDetailActivity
import com.elverel.stepcount.activitys.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate
import java.util.Calendar
import kotlin.math.PI
import kotlin.math.sin

/** Jobs 7-10 through the home page as MainActivity hosts it, signed in, against the server replacement. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Day of the year, 1 to 366. start() stores it in StepPrefs.days as the current day, and today
     * - 1 serves only as a different, stale day.
     */
    private val today = Calendar.getInstance()[Calendar.DAY_OF_YEAR]
    private val sensorManager get() = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    /**
     * One shadow accelerometer is shared by setUp, which adds it to the sensor manager, and by
     * walk(), which tags every event with it.
     */
    private val sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var home: StepCountFragment
    /**
     * This is a getter, not a cached value, so each read sees alice's current record, including
     * changes made by requests.
     */
    private val alice get() = TestSupport.server.state.user("alice@example.com")
    private fun aliceToday() = alice.stepsOn(LocalDate.now())

    @Before fun setUp() {
        TestSupport.startServer()
        shadowOf(sensorManager).addSensor(sensor)
    }

    @After fun tearDown() = TestSupport.stopServer()

    /** Signs in (unless [email] is null) with [day] as the stored day, then opens MainActivity on Home. */
    private fun start(email: String? = "alice@example.com", day: Int = today) {
        // Null skips signing in, for tests that sign in earlier, stop the server first, or want a
        // signed-out start.
        if (email != null) TestSupport.signIn(app, email)
        // Written before the activity is built, so the first load already sees this day.
        StepPrefs(app).days = day
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Lets the first server answers reach the views before any assertion.
        TestSupport.idle()
        home = StepCountFragment.getInstance()
    }

    /** Walking samples (2 steps a second) to the registered listeners until [done]. */
    private fun walk(done: () -> Boolean) {
        var i = 0L
        // Stops once done() holds or after 10,000 samples, which at 20 ms each is 200 seconds;
        // walk { false } therefore always feeds all 10,000.
        while (!done() && i < 10_000) {
            // Gravity plus a 3 m/s² sine at 2 Hz, sampled every 0.02 s, gives 25 samples and one
            // peak per cycle, so two peaks a second.
            val y = 9.81f + 3f * sin(2 * PI * 2 * i * 0.02).toFloat()
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(floatArrayOf(0.3f, y, 0.5f)).setTimestamp(i++ * 20_000_000L).build())
        }
    }

    /**
     * Reads the listener the fragment registered from SwipeRefreshLayout's private mListener field
     * and calls onRefresh, so a refresh runs without a pull gesture; callers set isRefreshing
     * beforehand.
     */
    private fun refresh() =
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(home.refreshHome) as SwipeRefreshLayout.OnRefreshListener).onRefresh()

    @Test
    fun stepsFromTheSensorAreShownStoredAndUploadedEveryFifty() {
        start()
        // 4200 is alice's seeded count for today, shown after the first load.
        assertEquals("4200", home.txtStep.text.toString())
        walk { home.totalSteps == 4249 }
        TestSupport.idle()
        assertEquals("4249", home.txtStep.text.toString())
        assertEquals(4249, StepPrefs(app).steps)
        // At 4249, one short of a multiple of 50, the server still holds 4200.
        assertEquals(4200, aliceToday()) // not yet sent
        walk { home.totalSteps == 4250 }
        TestSupport.idle()
        // Reaching 4250, a multiple of 50, uploads the count.
        assertEquals(4250, aliceToday())
        assertTrue(home.txtUpdateTime.text.startsWith("Updated: "))
        assertEquals(home.txtUpdateTime.text, "Updated: " + StepPrefs(app).preferences.getString("last_update_time", ""))
    }

    @Test
    fun withoutTheServerOrOfflineStepsStillCount() {
        // Signing in needs the server, so it happens before stopServer(), and start() is then
        // called with null.
        TestSupport.signIn(app, "alice@example.com")
        // Counting is expected to resume from this stored 300.
        StepPrefs(app).steps = 300
        TestSupport.stopServer()
        start(email = null)
        assertEquals("something went wrong. please try again.", ShadowToast.getTextOfLatestToast())
        walk { home.totalSteps == 305 }
        assertEquals("305", home.txtStep.text.toString())

        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Null active network info makes the device offline; steps are still counted and stored.
        shadowOf(cm).setActiveNetworkInfo(null)
        walk { home.totalSteps == 310 }
        assertEquals("310", home.txtStep.text.toString())
        assertEquals(310, StepPrefs(app).steps)
    }

    @Test
    fun signedOutNothingIsCounted() {
        start(email = null)
        // All 10,000 samples run, yet with nobody signed in neither the view nor StepPrefs leave
        // 0.
        walk { false }
        assertEquals("0", home.txtStep.text.toString())
        assertEquals(0, StepPrefs(app).steps)
    }

    @Test
    fun dashboardShowsTheServersFiguresAndEarningsRoundDown() {
        // The expected figures fit 0.04 kcal per step (4199 × 0.04 = 167.96), about 0.762 m per
        // step (3.20 km) and 1 per 1000 steps rounded down (4.199 shown as 4.19).
        TestSupport.server.state.user("alice@example.com").steps[LocalDate.now()] = 4199
        start()
        assertEquals("Alice", home.txtProfileName.text.toString())
        assertEquals("3.20", home.txtDistance.text.toString())
        assertEquals("167.96", home.txtCal.text.toString())
        assertEquals("4.19$", home.txtLowEarning.text.toString())
        assertEquals("10.00$", home.txtHighEarning.text.toString())
        assertEquals(10000, home.stepSeekBar.max)
        assertEquals(4199, home.stepSeekBar.progress)
        assertEquals("97.50k", home.txtTotalStep.text.toString())
        assertEquals(TestSupport.server.state.balance("alice@example.com") + "$", home.txtTotalBalance.text.toString())
        // chart: 8000, 10400, 5600, 9100, 3000, 10800, 4199 — bars scaled to the week's highest
        assertEquals("8.00k", home.txtSatStep.text.toString())
        // Every day's bar takes the week's highest count, 10800 on Thursday, as its max, so
        // Thursday's bar is full.
        assertEquals(10800, home.seekbarSat.max)
        assertEquals(10800, home.seekbarThu.progress)
        // The last slot shows today's short weekday name in the UK locale, whatever weekday today
        // is.
        assertEquals(java.text.SimpleDateFormat("EEE", java.util.Locale.UK).format(java.util.Date()), home.txtFri.text.toString())
        assertEquals(View.VISIBLE, home.notifyUser.visibility)
    }

    @Test
    fun earningsStopAtTheStepLimit() {
        TestSupport.server.state.user("alice@example.com").steps[LocalDate.now()] = 12500
        start()
        assertEquals("10.00$", home.txtLowEarning.text.toString())
        // 12500 steps is past the 10000 limit, so earnings stay at 10.00$ and progress is clamped
        // to the max.
        assertEquals(home.stepSeekBar.max, home.stepSeekBar.progress)
    }

    @Test
    fun pullToRefreshUploadsAndReloads_otherwiseTheSpinnerStops() {
        start()
        home.totalSteps = 5000
        // Set to true first, so the later assertion shows the refresh turned it off.
        home.refreshHome.isRefreshing = true
        refresh()
        TestSupport.idle()
        assertEquals(5000, aliceToday())
        // 5000 steps at about 0.762 m each gives 3.81 km.
        assertEquals("3.81", home.txtDistance.text.toString())
        assertFalse(home.refreshHome.isRefreshing)

        // Nothing to send, or the server is not there: the spinner stops too.
        home.totalSteps = 0
        home.refreshHome.isRefreshing = true
        refresh()
        TestSupport.idle()
        assertFalse(home.refreshHome.isRefreshing)
        home.totalSteps = 5000
        TestSupport.stopServer()
        home.refreshHome.isRefreshing = true
        refresh()
        TestSupport.idle()
        assertFalse(home.refreshHome.isRefreshing)

        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Offline, no idle() is needed: the spinner stops and the no-internet toast appears
        // without any request.
        shadowOf(cm).setActiveNetworkInfo(null)
        home.refreshHome.isRefreshing = true
        refresh()
        assertFalse(home.refreshHome.isRefreshing)
        assertEquals(app.getString(R.string.txtNoInternet), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun dayRollover_pauseSendsOnlyTheSurplus_newDayRestartsAtOne() {
        start()
        home.totalSteps = 4500
        StepPrefs(app).steps = 4500
        // A stale stored day makes the pause take the rollover path.
        StepPrefs(app).days = today - 1
        controller.pause()
        TestSupport.idle()
        // Only the surplus over the server's 4200 is sent (4500 − 4200 = 300), and 300 becomes
        // today's stored count while the stored day moves to today.
        assertEquals(300, aliceToday())
        assertEquals(300, StepPrefs(app).steps)
        assertEquals(today, StepPrefs(app).days)

        StepPrefs(app).days = today - 1
        // This time a reload meets the stale day, and counting restarts at 1, which is both
        // uploaded and stored.
        home.fetchAccountInfo()
        TestSupport.idle()
        assertEquals("1", home.txtStep.text.toString())
        assertEquals(1, aliceToday())
        assertEquals(1, StepPrefs(app).steps)
    }

    @Test
    fun formatCompactNumberBounds() {
        // Built without an activity, since formatting needs no view.
        val f = StepCountFragment()
        assertEquals("999", f.formatCompactNumber(999))
        assertEquals("1.50k", f.formatCompactNumber(1500))
        assertEquals("2.50M", f.formatCompactNumber(2_500_000))
        assertEquals("0", f.formatCompactNumber(0))
    }

    @Test
    fun refusedUserIsSignedOutAndAskedToSignIn() {
        TestSupport.signIn(app, "alice@example.com")
        // The server now holds a different device token from the stored one, so the next check
        // refuses alice.
        alice.deviceToken = "another-device"
        start(email = null)
        assertEquals("", app.getSharedPreferences("StepUp", 0).getString("userid", ""))
        assertEquals("invalid user.", ShadowToast.getTextOfLatestToast())
        // After refusal the stored user id is blank, the sign-in sheet is showing, and the sensor
        // adds nothing.
        assertTrue(controller.get().bottom.isShowing)
        walk { false }
        assertEquals(0, StepPrefs(app).steps)
    }

    @Test
    fun bellShowsTheNotificationsAndClearsTheDot() {
        start()
        home.btnNotification.performClick()
        TestSupport.idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(2, dialog.listView.adapter.count)
        assertTrue(dialog.listView.adapter.getItem(0).toString().startsWith("Challenge started"))
        assertEquals(View.GONE, home.notifyUser.visibility)
        // Opening the dialog clears the unread dot and flag and marks every notification on the
        // server as read.
        assertEquals(0, home.notificationEnabled)
        assertTrue(alice.notifications.all { it.read })

        // With no notifications left, the dialog shows the empty text in its message view.
        alice.notifications.clear()
        home.btnNotification.performClick()
        TestSupport.idle()
        val empty = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.home_no_notifications),
            empty.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun upcomingChallengesAreCardsWithDotsThatOpenTheDetail() {
        start()
        val pager = home.challengesItemViewPager
        assertEquals(View.VISIBLE, pager.visibility)
        // Ten upcoming challenges give ten cards and one dot per card.
        assertEquals(10, pager.adapter!!.count)
        assertEquals(10, home.dotsIndicator.childCount)
        pager.currentItem = 1
        assertTrue(home.dotsIndicator.getChildAt(1).isSelected)
        assertFalse(home.dotsIndicator.getChildAt(0).isSelected)
        // Builds card 0 directly so it can be inspected and clicked.
        val card = pager.adapter!!.instantiateItem(pager, 0) as View
        assertEquals("Sunrise Stroll", card.findViewById<TextView>(R.id.homeChallengeName).text.toString())
        card.performClick()
        assertEquals("Sunrise Stroll", ApiConstants.challenge!!.name)
        assertEquals(EventDetailActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component!!.className)
    }

    @Test
    fun noUpcomingChallengesShowsTheText() {
        // Removes every challenge classed as "Upcoming" for today, leaving the carousel empty.
        TestSupport.server.state.challenges.removeIf { it.type(LocalDate.now()) == "Upcoming" }
        start()
        assertEquals(View.VISIBLE, home.view!!.findViewById<View>(R.id.txtNoChallenges).visibility)
        assertEquals(View.GONE, home.challengesItemViewPager.visibility)
    }
}
