/*
 * Closes the navigation drawer, then opens the help address with an ACTION_VIEW intent, so the
 * system chooses the app that shows it.
 */
package app.steps.counter.listeners

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.core.view.GravityCompat
import com.elverel.stepcount.R
import com.elverel.stepcount.activitys.MainActivity

/** Drawer row Help: opens the help page and closes the drawer. */
class HelpClickListener(private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        try {
            activity.drawer.closeDrawer(GravityCompat.START)
            // If no app can handle the address, startActivity throws; the catch prints the error
            // and the drawer is already closed.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.main_url_help))))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
