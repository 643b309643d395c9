/*
 * Gives the positive and negative buttons of the activity's date picker the profile accent colour
 * when the dialog shows. Those buttons only exist once the dialog is showing, which is why this
 * runs in onShow. Any failure is only logged.
 */
package com.elverel.stepcount.listeners

import android.content.DialogInterface
import androidx.core.content.ContextCompat
import com.elverel.stepcount.R
import com.elverel.stepcount.activitys.EditProfileActivity

/** Colours the date picker's buttons when it shows. */
class DatePickerShowListener(private val activity: EditProfileActivity) : DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface?) {
        try {
            val color = ContextCompat.getColor(activity, R.color.profile_accent)
            activity.datePicker.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color)
            activity.datePicker.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
