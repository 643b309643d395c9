/*
 * Shows the activity's date picker dialog on any click of the view it is attached to.
 */
package com.elverel.stepcount.listeners

import android.view.View
import com.elverel.stepcount.activitys.EditProfileActivity

/** Opens the birth date picker. */
class DobClickListener(private val activity: EditProfileActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.datePicker.show()
    }
}
