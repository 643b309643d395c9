/*
 * Closes the navigation drawer and starts SettingActivity with an explicit intent. MainActivity
 * stays on the back stack beneath it.
 */
package app.steps.counter.listeners

import android.content.Intent
import android.view.View
import androidx.core.view.GravityCompat
import com.elverel.stepcount.activitys.MainActivity
import com.elverel.stepcount.activitys.SettingActivity

/** Drawer row Settings: opens SettingActivity and closes the drawer. */
class SettingClickListener(private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        try {
            activity.drawer.closeDrawer(GravityCompat.START)
            // Because the intent is explicit, only SettingActivity can receive it.
            activity.startActivity(Intent(activity, SettingActivity::class.java))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
