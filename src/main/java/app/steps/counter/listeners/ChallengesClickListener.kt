package app.steps.counter.listeners

import android.view.View
import androidx.core.view.GravityCompat
import com.elverel.stepcount.activitys.MainActivity

/** Drawer row Challenges: closes the drawer and selects the challenges tab through the bottom bar (its sign-in rule applies). */
class ChallengesClickListener(private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        try {
            activity.drawer.closeDrawer(GravityCompat.START)
            activity.bottombar.setSelectedTab(2)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
