package app.steps.counter.listeners

import android.view.View
import androidx.core.view.GravityCompat
import com.elverel.stepcount.activitys.MainActivity

/** Drawer row Balance: closes the drawer and selects the wallet tab through the bottom bar (its sign-in rule applies). */
class BalanceClickListener(private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        try {
            activity.drawer.closeDrawer(GravityCompat.START)
            activity.bottombar.setSelectedTab(3)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
