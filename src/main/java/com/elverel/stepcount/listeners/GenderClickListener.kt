/*
 * Opens a titled list of three gender options with the field's current text already checked, and
 * writes the tapped option into the field.
 */
package com.elverel.stepcount.listeners

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.elverel.stepcount.R
import com.elverel.stepcount.activitys.EditProfileActivity

/** A single-choice dialog of genders; the choice is written to the gender field. */
class GenderClickListener(private val activity: EditProfileActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        try {
            val genders = arrayOf("Male", "Female", "Other")
            // If the field's text matches no option exactly, indexOf gives -1 and nothing starts
            // checked.
            AlertDialog.Builder(activity)
                .setTitle(R.string.profile_gender)
                .setSingleChoiceItems(genders, genders.indexOf(activity.genderInput.text.toString())) { dialog, which ->
                    activity.genderInput.setText(genders[which])
                    // Picking closes the dialog at once; the dialog has no OK button.
                    dialog.dismiss()
                }
                .show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
