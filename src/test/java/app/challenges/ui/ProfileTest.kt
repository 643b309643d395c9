/*
 * Opens MainActivity signed in as alice and switches to the profile tab. It checks the shown name
 * and email, the edit and address screens, sign-out, the offline guard and refusal of a changed
 * device. setUp starts the local server and signs in over HTTP. openProfile() idles after building
 * the activity and again after switching tabs, so server answers reach the fragment before the
 * checks.
 */
package app.challenges.ui

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import app.testing.TestSupport
import app.util.AuthHelper
import com.elverel.stepcount.R
import com.elverel.stepcount.activitys.EditProfileActivity
import com.elverel.stepcount.activitys.MainActivity
import com.elverel.stepcount.activitys.ManageAddressActivity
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
import org.robolectric.shadows.ShadowToast

/** Job 16: the profile tab as MainActivity hosts it. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var main: MainActivity

    @Before fun setUp() {
        TestSupport.startServer()
        TestSupport.signIn(app, "alice@example.com")
    }

    @After fun tearDown() = TestSupport.stopServer()

    private fun openProfile(): ProfileFragment {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestSupport.idle()
        // Index 4 is the profile tab.
        main.bottombar.setSelectedTab(4)
        TestSupport.idle()
        return ProfileFragment.reference
    }

    private fun click(id: Int) = ProfileFragment.reference.requireView().findViewById<View>(id).performClick()

    /**
     * Takes the next started activity's class name, or null if there is none; each call consumes
     * one launch, so checks after successive clicks see each screen in turn.
     */
    private fun opened() = shadowOf(main).nextStartedActivity?.component?.className

    @Test fun showsTheSavedProfileOpensItsScreensAndSignsOut() {
        val profile = openProfile()
        assertEquals("Alice", profile.txtName.text.toString())
        assertEquals("alice@example.com", profile.txtEmail.text.toString())

        click(R.id.btnEditProfile)
        assertEquals(EditProfileActivity::class.java.name, opened())
        click(R.id.btnManageAddress)
        assertEquals(ManageAddressActivity::class.java.name, opened())

        click(R.id.btnSignOut)
        TestSupport.idle()
        assertEquals("SignOut Success.", ShadowToast.getTextOfLatestToast())
        // Sign-out clears the stored sign-in, returns to tab 0 and shows the sign-in sheet.
        assertFalse(AuthHelper(app).isSignedIn())
        assertEquals(0, main.selectedTab)
        assertTrue(main.bottom.isShowing)
    }

    @Test fun editProfileOfflineOnlyToasts() {
        openProfile()
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(null)
        click(R.id.btnEditProfile)
        assertEquals(app.getString(R.string.txtNoInternet), ShadowToast.getTextOfLatestToast())
        // Offline, only the toast appears and no screen is started.
        assertNull(opened())
    }

    @Test fun unknownUserIsSignedOutWithTheSheet() {
        val profile = openProfile()
        // A device token that no longer matches makes the server refuse the next refresh, which
        // signs alice out.
        TestSupport.server.state.user("alice@example.com").deviceToken = "another device"
        profile.refresh()
        TestSupport.idle()
        assertEquals("invalid user.", ShadowToast.getTextOfLatestToast())
        assertFalse(AuthHelper(app).isSignedIn())
        assertTrue(main.bottom.isShowing)
    }
}
