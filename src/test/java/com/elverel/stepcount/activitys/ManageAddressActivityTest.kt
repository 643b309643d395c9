/*
 * Reaches ManageAddressActivity through the profile tab's manage-address button as alice, and
 * checks that the six inputs load her stored address. It then blanks every input and saves
 * repeatedly. Each save must toast the message for the first empty field, in form order, and that
 * field is filled before the next save. A short contact number is refused without reaching the
 * server. A ten-digit one is saved, and the activity finishes.
 */
package com.elverel.stepcount.activitys

import android.view.View
import app.challenges.ui.ProfileFragment
import app.testing.TestSupport
import com.elverel.stepcount.R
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
import org.robolectric.shadows.ShadowToast

/** Job 18: ManageAddressActivity opened from the profile tab. */
@RunWith(RobolectricTestRunner::class)
class ManageAddressActivityTest {
    @Before fun setUp() {
        TestSupport.startServer()
        TestSupport.signIn(RuntimeEnvironment.getApplication(), "alice@example.com")
    }

    @After fun tearDown() = TestSupport.stopServer()

    @Test fun showsTheAddressChecksEachFieldInOrderAndSaves() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestSupport.idle()
        main.bottombar.setSelectedTab(4)
        TestSupport.idle()
        ProfileFragment.reference.requireView().findViewById<View>(R.id.btnManageAddress).performClick()
        val a = Robolectric.buildActivity(ManageAddressActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        TestSupport.idle()
        val inputs = listOf(a.basicAddressInput, a.areaInput, a.cityInput, a.pinCodeInput, a.stateInput, a.contactNoInput)
        assertEquals(listOf("12 Garden Street", "Green Park", "Springfield", "400001", "Westland", "9876543210"),
            inputs.map { it.text.toString() })

        // Spaces count as empty, so all six fields fail.
        inputs.forEach { it.setText(" ") }
        val messages = listOf("Basic Address", "Area", "City", "Pin Code", "State", "Contact No").map { "Please enter $it." }
        val values = listOf("1 Hill Road", "Old Town", "Rivertown", "560001", "Eastland", "12345")
        // On pass i, fields before i are already filled, so the toast names field i.
        inputs.forEachIndexed { i, input ->
            a.findViewById<View>(R.id.btnSave).performClick()
            assertEquals(messages[i], ShadowToast.getTextOfLatestToast())
            input.setText(values[i])
        }
        a.findViewById<View>(R.id.btnSave).performClick()
        // "12345" is too short; it is refused, the server keeps the old number and the screen
        // stays open.
        assertEquals("Please enter valid Contact No.", ShadowToast.getTextOfLatestToast())
        assertEquals("9876543210", TestSupport.server.state.user("alice@example.com").address.contactNo)
        assertFalse(a.isFinishing)

        // Ten digits pass the contact number check.
        a.contactNoInput.setText("9123456780")
        a.findViewById<View>(R.id.btnSave).performClick()
        TestSupport.idle()
        assertEquals("Address updated successfully.", ShadowToast.getTextOfLatestToast())
        val saved = TestSupport.server.state.user("alice@example.com").address
        // The first five values come from the loop, and the last is the ten-digit number that
        // replaced "12345".
        assertEquals(values.dropLast(1) + "9123456780",
            listOf(saved.basicAddress, saved.area, saved.city, saved.pinCode, saved.state, saved.contactNo))
        assertTrue(a.isFinishing)
    }
}
