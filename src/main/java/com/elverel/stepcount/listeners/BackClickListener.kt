package com.elverel.stepcount.listeners

import android.app.Activity
import android.view.View

/** The screen's back button: the same as a back press. */
class BackClickListener(private val activity: Activity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.onBackPressed()
    }
}
