/*
 * Shows whole-kilogram and tenths number pickers side by side in a dialog, starting from the
 * activity's stored values. OK saves both ints back to the activity and writes the weight field's
 * text; Cancel changes nothing.
 */
package com.elverel.stepcount.listeners

import android.view.View
import android.widget.LinearLayout
import android.widget.NumberPicker
import androidx.appcompat.app.AlertDialog
import com.elverel.stepcount.R
import com.elverel.stepcount.activitys.EditProfileActivity

/** Whole (1-300) and decimal (0-9) pickers; OK writes "whole.decimal kg" and keeps both values. */
class WeightClickListener(private val activity: EditProfileActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        try {
            val whole = NumberPicker(activity)
            whole.minValue = 1
            whole.maxValue = 300
            whole.value = activity.weightWhole
            val decimal = NumberPicker(activity)
            decimal.minValue = 0
            decimal.maxValue = 9
            // The pickers start from the stored ints, not from the field's text.
            decimal.value = activity.weightDecimal
            val layout = LinearLayout(activity)
            layout.gravity = android.view.Gravity.CENTER
            layout.addView(whole)
            layout.addView(decimal)
            AlertDialog.Builder(activity)
                .setTitle(R.string.profile_weight_title)
                .setView(layout)
                .setPositiveButton(R.string.profile_ok) { _, _ ->
                    activity.weightWhole = whole.value
                    activity.weightDecimal = decimal.value
                    // The second picker holds tenths, so 72 and 5 give "72.5 kg". The range covers
                    // "1.0 kg" to "300.9 kg".
                    activity.weightInput.setText("${whole.value}.${decimal.value} kg")
                }
                .setNegativeButton(R.string.profile_cancel, null)
                .show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
