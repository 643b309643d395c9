/*
 * Opens the main_url_terms address with an ACTION_VIEW intent. There is no drawer to close first.
 */
package app.steps.counter.listeners

import android.content.Intent
import android.net.Uri
import android.view.View
import com.elverel.stepcount.R
import com.elverel.stepcount.activitys.MainActivity

/** Sign-in sheet link: opens the terms of use page. */
class TermsOfUseClickListener(private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        try {
            // When no app can handle the address, the exception is caught and printed.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.main_url_terms))))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
