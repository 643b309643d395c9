package app.challenges.ui

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.testing.TestSupport
import app.util.AuthHelper
import com.elverel.stepcount.R
import com.elverel.stepcount.activitys.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

/** Jobs 11 and 14: the Challenges tab's lists, slider and info sheet, and the Leaderboard tab's info sheet. */
@RunWith(RobolectricTestRunner::class)
class ChallengesTabTest {
    private lateinit var main: MainActivity

    @Before
    fun setUp() = TestSupport.startServer()

    @After
    fun tearDown() = TestSupport.stopServer()

    /** Signs in, starts MainActivity and opens the Challenges tab through the bottom bar. */
    private fun open(email: String = "alice@example.com"): ChallengesFragment {
        TestSupport.signIn(RuntimeEnvironment.getApplication(), email)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestSupport.idle()
        main.bottombar.setSelectedTab(2)
        TestSupport.idle()
        return main.supportFragmentManager.fragments.filterIsInstance<ChallengesFragment>().single()
    }

    /** A finger drag: a little back up, then far down the list, a pause (no fling), and the finger lifts. */
    private fun drag(rv: RecyclerView) {
        val t = SystemClock.uptimeMillis()
        val steps = listOf(Triple(MotionEvent.ACTION_DOWN, 0L, 0f), Triple(MotionEvent.ACTION_MOVE, 20L, 300f),
            Triple(MotionEvent.ACTION_MOVE, 40L, -5000f), Triple(MotionEvent.ACTION_MOVE, 900L, -5000f),
            Triple(MotionEvent.ACTION_UP, 900L, -5000f))
        for ((action, dt, dy) in steps) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + dt, action, rv.width / 2f, rv.height / 2f + dy, 0))
        }
    }

    /** Pull-to-refresh: runs the listener the fragment registered. */
    private fun pull(layout: SwipeRefreshLayout) {
        val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (field.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        TestSupport.idle()
    }

    private fun card(rv: RecyclerView, i: Int) = rv.findViewHolderForAdapterPosition(i)!!.itemView

    @Test
    fun upcomingLoadsPageOneThenAppendsAndStopsAndRefreshRestarts() {
        open()
        val up = ChallengeUpcomingFragment.instance
        assertEquals(10, up.recyclerView.adapter!!.itemCount)
        assertEquals("Sunrise Stroll", card(up.recyclerView, 0).findViewById<TextView>(R.id.txtChallengeName).text)
        drag(up.recyclerView)
        TestSupport.idle()
        assertEquals(12, up.recyclerView.adapter!!.itemCount)
        assertEquals("Sunrise Stroll", up.challengesList[0].name)
        assertEquals("Month Starter", up.challengesList[11].name)
        drag(up.recyclerView)
        TestSupport.idle()
        assertEquals(12, up.recyclerView.adapter!!.itemCount)
        drag(up.recyclerView)
        assertFalse(up.refreshLayout.isRefreshing)
        pull(up.refreshLayout)
        assertEquals(10, up.recyclerView.adapter!!.itemCount)
    }
}
