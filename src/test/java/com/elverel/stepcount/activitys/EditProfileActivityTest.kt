/*
 * Robolectric tests that reach the edit-profile screen the way a user does: build MainActivity,
 * select bottom-bar tab 4, click the profile fragment's edit button, then build
 * EditProfileActivity from the intent that click recorded. Before each test, setUp starts
 * TestSupport's server and signs in alice. Results are checked against alice's record in the
 * server state and against the toasts, fields and other screens. Dialog helpers find the
 * NumberPickers in the latest dialog, set them, press OK and idle the main looper so the callbacks
 * run before anything is asserted.
 */
package com.elverel.stepcount.activitys

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import androidx.appcompat.app.AlertDialog
import app.challenges.ui.ProfileFragment
import app.testing.TestSupport
import com.elverel.stepcount.R
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.Calendar

/** Job 17: EditProfileActivity opened from the profile tab. */
@RunWith(RobolectricTestRunner::class)
class EditProfileActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, not a stored value, so each access looks alice up in the server state again and
     * sees what a save has written.
     */
    private val alice get() = TestSupport.server.state.user("alice@example.com")
    /**
     * Set only inside open(), so a test must call open() before it reads main.
     */
    private lateinit var main: MainActivity

    @Before fun setUp() {
        TestSupport.startServer()
        // Signing in before any activity is built means MainActivity starts already signed in.
        TestSupport.signIn(app, "alice@example.com")
    }

    @After fun tearDown() = TestSupport.stopServer()

    private fun open(): EditProfileActivity {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestSupport.idle()
        // Tab index 4 is the profile tab; the idle lets its fragment attach, so
        // ProfileFragment.reference has a view before the button is clicked.
        main.bottombar.setSelectedTab(4)
        TestSupport.idle()
        ProfileFragment.reference.requireView().findViewById<View>(R.id.btnEditProfile).performClick()
        // Robolectric only records the started intent, so the screen is built by hand from that
        // same intent, keeping whatever extras the profile screen put in it.
        val intent = shadowOf(main).nextStartedActivity
        val activity = Robolectric.buildActivity(EditProfileActivity::class.java, intent).setup().get()
        TestSupport.idle()
        return activity
    }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Walks the view tree depth-first, so pickers come back in child order; pick relies on that
     * order to tell the first picker from the second.
     */
    private fun pickers(view: View): List<NumberPicker> = when (view) {
        is NumberPicker -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { pickers(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Opens a two-picker dialog from [field], sets both values and presses OK. */
    private fun pick(field: View, first: Int, second: Int) {
        field.performClick()
        // Destructuring takes the first two pickers found; with fewer than two it throws, and any
        // extra pickers are left as they are.
        val (a, b) = pickers(dialog().window!!.decorView)
        a.value = first
        b.value = second
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The idle after the click lets the save's follow-up work finish before the toast or server
     * state is read.
     */
    private fun save(activity: EditProfileActivity) {
        activity.saveButton.performClick()
        TestSupport.idle()
    }

    @Test fun loadsPicksAndSavesTheFormThenRefreshesTheOtherScreens() {
        val a = open()
        assertEquals("alice@example.com", a.usernameInput.text.toString())
        assertEquals("Alice", a.nameInput.text.toString())
        assertEquals("62.5 kg", a.weightInput.text.toString())
        assertEquals("5.6 ft", a.heightInput.text.toString())
        // The loaded "62.5 kg" is split into a whole of 62 and a decimal of 5, and "5.6 ft" into 5
        // feet and 6 inches.
        assertEquals(listOf(62, 5, 5, 6), listOf(a.weightWhole, a.weightDecimal, a.heightFeet, a.heightInches))
        val cap = Instant.ofEpochMilli(a.datePicker.datePicker.maxDate).atZone(ZoneId.systemDefault()).toLocalDate()
        // The date picker's maxDate, turned from epoch millis into a local date, is today minus 13
        // years minus one day, so no later birth date can be picked.
        assertEquals(LocalDate.now().minusYears(13).minusDays(1), cap)

        a.genderInput.performClick()
        // Item 0 of the gender list is the one stored as "Male" after the save.
        dialog().listView.performItemClick(null, 0, 0)
        a.dobInput.performClick()
        assertTrue(a.datePicker.isShowing)
        // Calendar months are zero-based; June 5, 1990 is stored in the "05 Jun, 1990" form.
        a.datePicker.updateDate(1990, Calendar.JUNE, 5)
        a.datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Height 6 and 2 is saved as "6.2", and weight 70 and 4 as "70.4", each as whole.decimal.
        pick(a.heightInput, 6, 2)
        pick(a.weightInput, 70, 4)
        a.nameInput.setText("Alice Brown")
        save(a)

        assertEquals("Profile updated successfully.", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Alice Brown", "Male", "05 Jun, 1990", "6.2", "70.4"),
            listOf(alice.name, alice.gender, alice.dob, alice.height, alice.weight))
        // No photo was picked, so the save keeps the existing file name.
        assertEquals("alice.png", alice.photo)
        assertEquals("Alice Brown", ProfileFragment.reference.txtName.text.toString())
        // Both the profile tab and MainActivity's drawer name show the new name, so a save
        // refreshes screens outside this activity.
        assertEquals("Alice Brown", main.txtProfileName.text.toString())
        assertTrue(a.isFinishing)
    }

    @Test fun aPickedPhotoIsUploadedAsMultipart() {
        val a = open()
        val file = File.createTempFile("photo", ".png")
        // A real 2×2 PNG is written so that its bytes can later be compared exactly with what the
        // server stored.
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, file.outputStream())
        // Granting the permissions first makes the select button start the image picker; without
        // them it requests the permissions instead, as the last test shows.
        shadowOf(app).grantPermissions(*a.permissions)
        a.selectProfileButton.performClick()
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // A plain path: Robolectric's ImageDecoder cannot read file:// or content:// images.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse(file.path)))
        save(a)

        assertEquals("Profile updated successfully.", ShadowToast.getTextOfLatestToast())
        // Only the suffix is checked, because the stored photo name may carry more than the temp
        // file's name.
        assertTrue(alice.photo.endsWith(file.name))
        assertArrayEquals(file.readBytes(), TestSupport.server.state.images[alice.photo])
    }

    @Test fun saveReportsTheFirstMissingFieldOnly() {
        val a = open()
        a.selectProfileButton.performClick()
        // With nothing granted, the click asks for exactly the activity's permissions array.
        assertArrayEquals(a.permissions, shadowOf(a).lastRequestedPermission.requestedPermissions)

        // A name made only of spaces counts as missing.
        a.nameInput.setText(" ")
        // The date of birth is cleared directly, without the picker.
        a.dob = ""
        save(a)
        assertEquals("Please enter Name.", ShadowToast.getTextOfLatestToast())
        // "Al" passes the name check, so the next save reports the date of birth. The checks run
        // name, then date of birth, then gender, and only the first failure is toasted.
        a.nameInput.setText("Al")
        save(a)
        assertEquals("Please select Date of Birth.", ShadowToast.getTextOfLatestToast())
        a.dob = "01 Jan, 1990"
        a.genderInput.setText("")
        save(a)
        assertEquals("Please select Gender.", ShadowToast.getTextOfLatestToast())
        // No save passed validation, so the server still has the old name.
        assertEquals("Alice", alice.name)
    }
}
