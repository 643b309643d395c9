/*
 * Checks when AuthHelper reports a signed-in user and what signOut clears; the local server is
 * used only by signIn. The first test blanks userid, device_token and email one at a time,
 * restoring each after, and then toggles the Firebase user. The second stores step data and signs
 * out with 1, then again with 0.
 */
package app.util

import android.content.Context
import app.testing.TestSupport
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** Job 20: signed in only with the Firebase user and all three stored values; signOut clears all. */
@RunWith(RobolectricTestRunner::class)
class AuthHelperTest {
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before fun setUp() = TestSupport.startServer()

    @After fun tearDown() = TestSupport.stopServer()

    @Test
    fun signedInOnlyWithFirebaseUserAndEveryStoredValue() {
        TestSupport.signIn(context, "alice@example.com")
        assertTrue(AuthHelper(context).isSignedIn())
        val prefs = context.getSharedPreferences("StepUp", 0)
        for (key in listOf("userid", "device_token", "email")) {
            val kept = prefs.getString(key, "")
            // Blanking a single key is enough to report signed out; restoring it means the next
            // key is tested alone.
            prefs.edit().putString(key, "").commit()
            assertFalse(key, AuthHelper(context).isSignedIn())
            prefs.edit().putString(key, kept).commit()
        }
        FirebaseAuth.getInstance().signOut()
        assertFalse(AuthHelper(context).isSignedIn())
        // Signing back into Firebase with all stored values intact restores the signed-in state.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("alice@example.com", null))
        assertTrue(AuthHelper(context).isSignedIn())
    }

    @Test
    fun signOutClearsFirebaseGoogleAndPreferencesWithStepCounts() {
        TestSupport.signIn(context, "alice@example.com")
        StepPrefs(context).setSteps(120)
        StepPrefs(context).setDays(3)
        // Reset so the toast count reflects only signOut(1).
        ShadowToast.reset()
        AuthHelper(context).signOut(1)
        assertNull(FirebaseAuth.getInstance().currentUser)
        // Every StepUp preference is removed, and the stored step count reads 0.
        assertTrue(context.getSharedPreferences("StepUp", 0).all.isEmpty())
        assertEquals(0, StepPrefs(context).steps)
        assertFalse(AuthHelper(context).isSignedIn())
        // With 1, signOut shows no toast; with 0, it shows the success toast.
        assertEquals(0, ShadowToast.shownToastCount())

        TestSupport.signIn(context, "alice@example.com")
        AuthHelper(context).signOut(0)
        assertEquals("SignOut Success.", ShadowToast.getTextOfLatestToast())
    }
}
