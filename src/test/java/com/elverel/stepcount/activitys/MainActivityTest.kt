/*
 * Robolectric tests for MainActivity backed by TestSupport's server. The start helper optionally
 * signs a user in, builds the activity and idles. Assertions read the activity's public views and
 * flags, the "StepUp" shared preferences, intents recorded by Robolectric, and the latest toast or
 * dialog. Some results arrive off the main thread (login failures, the store-version check), so
 * waitUntil polls with real sleeps and looper idles. settle steps the drawer's animation by hand.
 */
package com.elverel.stepcount.activitys

import android.accounts.Account
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.GravityCompat
import app.testing.TestSupport
import app.util.AuthHelper
import com.elverel.stepcount.R
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress
import java.time.Duration
import java.util.Calendar

/** Jobs 1-6: start, Google sign-in, sheet links, drawer, navigation and back, update check. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun setUp() = TestSupport.startServer()

    @After fun tearDown() = TestSupport.stopServer()

    private fun start(email: String? = null): MainActivity {
        if (email != null) TestSupport.signIn(app, email)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestSupport.idle()
        return activity
    }

    // Robolectric draws nothing, so the drawer's slide is stepped by hand.
    private fun settle(activity: MainActivity) =
        repeat(40) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); activity.drawer.computeScroll() }

    /**
     * Each call takes the next recorded intent, so every click must be followed by exactly one
     * call to line the intents up.
     */
    private fun opened(activity: MainActivity): Intent = shadowOf(activity).nextStartedActivity

    private fun waitUntil(done: () -> Boolean) {
        // Checks before sleeping, so a condition that is already true returns at once; otherwise
        // it tries 100 times, 50 ms apart, about 5 s in all, then fails.
        repeat(100) { if (done()) return; Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }
        throw AssertionError("timed out")
    }

    private fun greeting(): String {
        val hour = Calendar.getInstance()[Calendar.HOUR_OF_DAY]
        // Before hour 12 gives morning, 12 to 15 afternoon, 16 and later evening; for example,
        // hour 15 gives afternoon and hour 16 gives evening.
        return app.getString(if (hour < 12) R.string.txtGoodMorning else if (hour < 16) R.string.txtGoodAfternoon else R.string.txtGoodEvening)
    }

    @Test
    fun startShowsGreetingFiveTabsHomeAndTheSignInSheetWhileSignedOut() {
        // No one is signed in, so the sheet asking to sign in is expected.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        assertEquals(greeting(), activity.txtgood.text.toString())
        assertEquals(5, activity.bottombar.childCount)
        assertEquals(0, activity.mainViewPager.currentItem)
        // Signed out, the drawer shows the app name instead of a user's name.
        assertEquals(app.getString(R.string.app_name), activity.txtProfileName.text.toString())
        assertTrue(activity.bottom.isShowing)
        activity.bottom.findViewById<ImageView>(R.id.btnBootomSheetDialogClose)!!.performClick()
        // The close icon does not dismiss the sheet while the user is signed out.
        assertTrue(activity.bottom.isShowing)
        activity.bottom.dismiss()
        // Resetting bottomSheetShown after the dismiss is what lets the next resume show the sheet
        // again.
        activity.bottomSheetShown = false
        controller.pause().resume()
        assertTrue(activity.bottom.isShowing)
    }

    @Test
    fun googleSignInStoresTheUserClosesTheSheetAndToastsTheServerMessage() {
        // A fixed ANDROID_ID lets the test check that it becomes the stored device_token.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-7")
        val activity = start()
        activity.bottom.findViewById<Button>(R.id.btnContinueWithGoogle)!!.performClick()
        val launched = shadowOf(activity).nextStartedActivityForResult.intent
        val account = GoogleSignInAccount.fromAccount(Account("dave@example.com", "com.google"))
        // The sign-in result is fed straight back to the activity instead of coming from Google's
        // sign-in screen.
        shadowOf(activity).receiveResult(launched, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))
        TestSupport.idle()
        val prefs = app.getSharedPreferences("StepUp", 0)
        // The stored userid is the id the server created for dave.
        assertEquals(TestSupport.server.state.user("dave@example.com").id, prefs.getString("userid", ""))
        assertEquals("device-7", prefs.getString("device_token", ""))
        assertTrue(AuthHelper(activity).isSignedIn())
        assertFalse(activity.bottom.isShowing)
        assertFalse(activity.bottomSheetShown)
        assertEquals("Login Success.", ShadowToast.getTextOfLatestToast())
        // The account has no display name, and the name shown is "dave", the part of the email
        // before "@".
        assertEquals("dave", activity.txtProfileName.text.toString())
    }

    @Test
    fun loginRefusalToastsTheServerMessageAndNetworkFailureSignsOut() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-7")
        val activity = start()
        val account = GoogleSignInAccount.fromAccount(Account("dave@example.com", "com.google"))
        // An empty email makes the server refuse; its message is toasted and the user stays signed
        // out with the sheet showing.
        activity.loginUser("", account)
        TestSupport.idle()
        assertEquals("email is required.", ShadowToast.getTextOfLatestToast())
        assertFalse(AuthHelper(activity).isSignedIn())
        assertTrue(activity.bottom.isShowing)

        // With the server stopped, the login fails on the network; the toast comes asynchronously,
        // hence the wait.
        TestSupport.stopServer()
        activity.loginUser("dave@example.com", account)
        waitUntil { ShadowToast.getTextOfLatestToast() == "something went wrong. please try again." }
        // The failure leaves the preferences empty, so nothing of a signed-in user remains.
        assertTrue(app.getSharedPreferences("StepUp", 0).all.isEmpty())

        // A server error (no body) closes the loading dialog and says so.
        val failing = HttpServer.create(InetSocketAddress("127.0.0.1", 8089), 0)
        failing.createContext("/") { it.sendResponseHeaders(500, -1); it.close() }
        failing.start()
        try {
            // Clearing earlier toasts keeps the wait from matching the message left by the
            // previous failure.
            ShadowToast.reset()
            activity.loginUser("dave@example.com", account)
            waitUntil { ShadowToast.getTextOfLatestToast() == "something went wrong. please try again." }
            assertFalse(activity.progressDialog.progressDialog.isShowing)
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            failing.stop(0)
        }
    }

    @Test
    fun sheetLinksOpenThePrivacyAndTermsPages() {
        val activity = start()
        activity.bottom.findViewById<TextView>(R.id.btnPrivacyPolicy)!!.performClick()
        assertEquals(app.getString(R.string.main_url_privacy_policy), opened(activity).dataString)
        activity.bottom.findViewById<TextView>(R.id.btnTermsofUse)!!.performClick()
        assertEquals(app.getString(R.string.main_url_terms), opened(activity).dataString)
    }

    @Test
    fun drawerShowsTheProfileAndItsRowsOpenScreensPagesAndTabs() {
        val activity = start("alice@example.com")
        assertEquals("Alice", activity.txtProfileName.text.toString())
        activity.layoutSetting.performClick()
        assertEquals(SettingActivity::class.java.name, opened(activity).component!!.className)
        val pages = mapOf(activity.layoutHelp to R.string.main_url_help, activity.layoutTC to R.string.main_url_terms,
            activity.layoutInstagram to R.string.main_url_instagram)
        // Peeking checks the action without consuming the intent, so opened can still take it for
        // the URL check.
        for ((row, url) in pages) {
            row.performClick()
            assertEquals(Intent.ACTION_VIEW, shadowOf(activity).peekNextStartedActivity().action)
            assertEquals(app.getString(url), opened(activity).dataString)
        }
        // Opened without animation, so the drawer is open at once.
        activity.drawer.openDrawer(GravityCompat.START, false)
        activity.layoutBalance.performClick()
        // Closing the drawer animates; settle runs it to the end before isDrawerOpen is read.
        settle(activity)
        // The balance row selects page 3 and the challenges row page 2.
        assertEquals(3, activity.mainViewPager.currentItem)
        assertFalse(activity.drawer.isDrawerOpen(GravityCompat.START))
        activity.layoutChallenges.performClick()
        assertEquals(2, activity.mainViewPager.currentItem)
    }

    @Test
    fun unknownUserOnProfileLoadIsSignedOutAndShownTheDefaultProfile() {
        val activity = start("alice@example.com")
        // A stale device_token makes the next profile load fail as an unknown user, which signs
        // the user out.
        app.getSharedPreferences("StepUp", 0).edit().putString("device_token", "stale").commit()
        activity.loadProfileName()
        TestSupport.idle()
        assertFalse(AuthHelper(activity).isSignedIn())
        assertEquals(app.getString(R.string.app_name), activity.txtProfileName.text.toString())
    }

    @Test
    fun signedOutEveryTabButHomeAsksToSignIn() {
        val activity = start()
        for (tab in 1..4) {
            activity.bottom.dismiss()
            // The sheet is dismissed and the flag reset before each tab, so every selection has to
            // show the sheet again on its own.
            activity.bottomSheetShown = false
            activity.bottombar.setSelectedTab(tab)
            assertTrue(activity.bottom.isShowing)
            // Signed out, selecting a tab leaves the pager on home.
            assertEquals(0, activity.mainViewPager.currentItem)
        }
    }

    @Test
    fun tabsSwitchPagesAndBackClosesDrawerThenGoesHomeThenAsksToExit() {
        val activity = start("alice@example.com")
        activity.bottombar.setSelectedTab(2)
        assertEquals(2, activity.mainViewPager.currentItem)
        // Tab 2 turns the status bar black, and home turns it white again.
        assertEquals(app.getColor(R.color.black), activity.window.statusBarColor)
        activity.drawer.openDrawer(GravityCompat.START, false)
        // Back first closes the drawer and stays on tab 2, then returns to home, and only from
        // home asks to exit.
        activity.onBackPressed()
        settle(activity)
        assertFalse(activity.drawer.isDrawerOpen(GravityCompat.START))
        assertEquals(2, activity.mainViewPager.currentItem)
        activity.onBackPressed()
        assertEquals(0, activity.mainViewPager.currentItem)
        assertEquals(app.getColor(R.color.white), activity.window.statusBarColor)
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getColor(R.color.main_exit_button),
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).currentTextColor)
        // The negative button only dismisses the exit dialog; the positive one finishes the
        // activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aStoreVersionOtherThanTheInstalledOneShowsTheUpdateDialog() {
        TestSupport.server.state.storeVersion = "1.1"
        val activity = start()
        // The store-version check finishes asynchronously, so the test waits for the update dialog
        // to appear.
        waitUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals("1.0", activity.currentVersion)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.store_url), opened(activity).dataString)
    }

    @Test
    fun theSameStoreVersionShowsNothing() {
        val activity = start()
        // Waiting for the fetched version and then sleeping and idling gives a dialog time to
        // appear before asserting that none did.
        waitUntil { activity.playStoreVersion == "1.0" }
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }
}
