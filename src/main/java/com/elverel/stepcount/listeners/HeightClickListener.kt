/*
 * Shows feet and inches number pickers side by side in a dialog, starting from the activity's
 * stored values. OK saves both ints back to the activity and writes the height field's text;
 * Cancel changes nothing.
 */
package com.elverel.stepcount.listeners

import android.view.View
import android.widget.LinearLayout
import android.widget.NumberPicker
import androidx.appcompat.app.AlertDialog
import com.elverel.stepcount.R
import com.elverel.stepcount.activitys.EditProfileActivity

/** Feet (1-8) and inches (0-11) pickers; OK writes "feet.inches ft" and keeps both values. */
class HeightClickListener(private val activity: EditProfileActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        try {
            val feet = NumberPicker(activity)
            feet.minValue = 1
            feet.maxValue = 8
            // The pickers start from the stored ints, not from the field's text.
            feet.value = activity.heightFeet
            val inches = NumberPicker(activity)
            inches.minValue = 0
            inches.maxValue = 11
            inches.value = activity.heightInches
            val layout = LinearLayout(activity)
            layout.gravity = android.view.Gravity.CENTER
            layout.addView(feet)
            layout.addView(inches)
            AlertDialog.Builder(activity)
                .setTitle(R.string.profile_height_title)
                .setView(layout)
                .setPositiveButton(R.string.profile_ok) { _, _ ->
                    activity.heightFeet = feet.value
                    activity.heightInches = inches.value
                    // Feet and inches are joined with a dot, so 5 ft 11 in reads "5.11 ft" and 5
                    // ft 1 in reads "5.1 ft". The stored ints keep the two apart.
                    activity.heightInput.setText("${feet.value}.${inches.value} ft")
                }
                .setNegativeButton(R.string.profile_cancel, null)
                .show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
