package com.elverel.stepcount.listeners

import android.app.DatePickerDialog
import android.widget.DatePicker
import com.elverel.stepcount.activitys.EditProfileActivity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** The picked birth date becomes `dob` and the field's text, as "dd MMM, yyyy" (UK month names). */
class BirthDateListener(private val calendar: Calendar, private val activity: EditProfileActivity) :
    DatePickerDialog.OnDateSetListener {
    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        try {
            calendar.set(year, month, dayOfMonth)
            activity.dob = SimpleDateFormat("dd MMM, yyyy", Locale.UK).format(calendar.time)
            activity.dobInput.setText(activity.dob)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
