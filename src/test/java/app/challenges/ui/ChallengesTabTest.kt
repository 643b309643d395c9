/*
 * Robolectric tests of the Challenges page's three lists (upcoming, live, completed), its slider
 * timer and info sheet, and the Leaderboard info sheet, run against a stub server that starts
 * before and stops after each test. Top-level helpers sign in, build MainActivity, move to a page
 * through the bottom bar, pick a sub-tab, fire pull-to-refresh and read card texts. Tests call
 * TestSupport.idle after each action that sends a request, before they assert. drag imitates a
 * slow finger swipe, so the list scrolls to its end without flinging.
 */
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
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.State
import java.time.LocalDate

/** Signs in, starts MainActivity and opens the Challenges tab through the bottom bar. */
internal fun openChallengesTab(email: String): MainActivity {
    // Sign-in comes first because setup() runs the activity through create, start and resume at
    // once.
    TestSupport.signIn(RuntimeEnvironment.getApplication(), email)
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    TestSupport.idle()
    // Bubble index 2 is the third menu item. setSelectedTab also calls the bar's listener, as a
    // tap would.
    main.bottombar.setSelectedTab(2)
    TestSupport.idle()
    return main
}

/**
 * single() fails the test if no ChallengesFragment, or more than one, is attached.
 */
internal fun MainActivity.challengesTab() = supportFragmentManager.fragments.filterIsInstance<ChallengesFragment>().single()

internal fun MainActivity.showTab(i: Int) {
    // getTabAt gives null past the last tab, and !! turns that into a failure.
    challengesTab().tabLayout.getTabAt(i)!!.select()
    TestSupport.idle()
}

/** Pull-to-refresh: runs the listener the screen registered. */
internal fun pull(layout: SwipeRefreshLayout) {
    // Reads SwipeRefreshLayout's private listener field and calls onRefresh directly. That skips
    // the gesture, and the layout does not turn its spinner on itself.
    val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
    (field.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    TestSupport.idle()
}

/**
 * The view holder is null for positions that are not laid out, and !! fails the test there.
 */
internal fun card(rv: RecyclerView, i: Int): View = rv.findViewHolderForAdapterPosition(i)!!.itemView

internal fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

/** Jobs 11 and 14: the Challenges tab's lists, slider and info sheet, and the Leaderboard tab's info sheet. */
@RunWith(RobolectricTestRunner::class)
class ChallengesTabTest {
    @Before
    fun setUp() = TestSupport.startServer()

    @After
    fun tearDown() = TestSupport.stopServer()

    /** A finger drag: a little back up, then to [to] (far down the list), a pause (no fling), and the finger lifts. */
    private fun drag(rv: RecyclerView, to: Float = -5000f) {
        // Every event shares this down time, so the list sees one gesture.
        val t = SystemClock.uptimeMillis()
        // Offsets are measured from the list's centre. The finger sits still at the final offset
        // from 40 to 900 ms, so its speed at lift-off is near zero.
        val steps = listOf(Triple(MotionEvent.ACTION_DOWN, 0L, 0f), Triple(MotionEvent.ACTION_MOVE, 20L, 300f),
            Triple(MotionEvent.ACTION_MOVE, 40L, to), Triple(MotionEvent.ACTION_MOVE, 900L, to),
            Triple(MotionEvent.ACTION_UP, 900L, to))
        for ((action, dt, dy) in steps) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + dt, action, rv.width / 2f, rv.height / 2f + dy, 0))
        }
    }

    @Test
    fun upcomingLoadsPageOneThenAppendsAndStopsAndRefreshRestarts() {
        openChallengesTab("alice@example.com")
        val up = ChallengeUpcomingFragment.instance
        // Page one holds 10 cards.
        assertEquals(10, up.recyclerView.adapter!!.itemCount)
        assertEquals("Sunrise Stroll", card(up.recyclerView, 0).text(R.id.txtChallengeName))
        drag(up.recyclerView)
        TestSupport.idle()
        // Page two adds 2 cards to the end, so the first and twelfth entries are the two names
        // checked here.
        assertEquals(listOf("Sunrise Stroll", "Month Starter"), listOf(up.challengesList[0].name, up.challengesList[11].name))
        assertEquals(12, up.recyclerView.adapter!!.itemCount)
        drag(up.recyclerView) // page 3 is empty: the end
        TestSupport.idle()
        assertEquals(12, up.recyclerView.adapter!!.itemCount)
        drag(up.recyclerView)
        // After the empty page the list asks for no more pages, so the spinner stays off.
        assertFalse(up.refreshLayout.isRefreshing) // no request sent
        pull(up.refreshLayout)
        // The refresh reloads page one only, so 12 cards become 10.
        assertEquals(10, up.recyclerView.adapter!!.itemCount)
    }

    @Test
    fun aFailedRequestStopsTheSpinnerAndItsPageIsAskedForAgain() {
        openChallengesTab("alice@example.com")
        val up = ChallengeUpcomingFragment.instance
        // With the server down, the next page request fails.
        TestSupport.stopServer()
        drag(up.recyclerView) // page 2 fails
        TestSupport.idle()
        assertFalse(up.refreshLayout.isRefreshing)
        assertEquals("something went wrong. please try again.", ShadowToast.getTextOfLatestToast())
        TestSupport.startServer()
        // Signs in again against the restarted server.
        TestSupport.signIn(RuntimeEnvironment.getApplication(), "alice@example.com")
        drag(up.recyclerView, 400f) // a little back up: the last card still shows
        TestSupport.idle()
        // The failed page two is asked for again and appended: 10 + 2.
        assertEquals(12, up.recyclerView.adapter!!.itemCount)

        TestSupport.stopServer()
        // With the server down again, the live and completed lists must also stop their spinners
        // after a pull.
        for (layout in listOf(LiveChallengesFragment.instance.refreshChallenges, CompletedChallengesFragment.instance!!.refreshChallenges)) {
            pull(layout)
            assertFalse(layout.isRefreshing)
        }
    }

    @Test
    fun aSecondDragWhileAPageIsLoadingAsksForNoOtherPage() {
        val state = TestSupport.server.state
        // Twenty live challenges on top of the stub's own give more than two pages. Ending at 20
        // cards means exactly one extra page of 10 was loaded.
        repeat(20) { i ->
            state.challenges.add(State.Challenge().apply {
                // Ids run from "100" to "119".
                id = "${100 + i}"; name = "Live $i"; image = ""; description = ""; reward = "1"
                start = LocalDate.now(); end = LocalDate.now().plusDays(1)
            })
        }
        val main = openChallengesTab("alice@example.com")
        main.showTab(1)
        val live = LiveChallengesFragment.instance.rvLiveChallenges
        assertEquals(10, live.adapter!!.itemCount)
        drag(live)
        drag(live, 400f) // a little back up before page 2 has come
        TestSupport.idle()
        // A second request would have added more than the 10 cards of page two.
        assertEquals(20, live.adapter!!.itemCount)
    }

    @Test
    fun theSlideTimerStopsWithTheView() {
        // Counts live java.util.Timer threads, which are named "Timer-" plus a number by default.
        fun timers() = Thread.getAllStackTraces().keys.count { it.name.startsWith("Timer-") && it.isAlive }
        val before = timers()
        TestSupport.signIn(RuntimeEnvironment.getApplication(), "alice@example.com")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        TestSupport.idle()
        controller.get().bottombar.setSelectedTab(2)
        TestSupport.idle()
        // Opening the Challenges page starts exactly one timer thread.
        assertEquals(before + 1, timers())
        controller.pause().stop().destroy()
        // Polls for up to 40 × 50 ms = 2 s, because the timer thread ends on its own thread after
        // the view is gone.
        repeat(40) { if (timers() > before) Thread.sleep(50) }
        assertEquals(before, timers())
    }

    @Test
    fun liveAndCompletedShowTheirCardsAndAnEmptyFirstPageShowsTheEmptyText() {
        val main = openChallengesTab("alice@example.com")
        val done = CompletedChallengesFragment.instance!!.requireView()
        val doneList = done.findViewById<RecyclerView>(R.id.rvCompleteChallenges)
        // The completed list was loaded when the Challenges page opened.
        assertEquals("Step Sprint", card(doneList, 0).text(R.id.txtChallengeName))
        main.showTab(1)
        val live = LiveChallengesFragment.instance.rvLiveChallenges
        assertEquals(2, live.adapter!!.itemCount)
        assertEquals("Week Walk", card(live, 0).text(R.id.txtChallengeName))
        // The first live card shows its joined label.
        assertEquals(View.VISIBLE, card(live, 0).findViewById<View>(R.id.txtChallengeJoined).visibility)
        main.showTab(2)
        // Removes every challenge the stub classes as completed today, so the next load of that
        // list is empty.
        TestSupport.server.state.challenges.removeIf { it.type(LocalDate.now()) == "Completed" }
        main.bottombar.setSelectedTab(0)
        main.bottombar.setSelectedTab(2) // the Challenges page shows again: its visible tab reloads
        TestSupport.idle()
        // An empty first page shows the empty text and hides the list.
        assertEquals(View.VISIBLE, done.findViewById<View>(R.id.txtNoChallenges).visibility)
        assertEquals(View.GONE, doneList.visibility)
    }

    @Test
    fun status2SignsOutAndShowsTheSheet() {
        val main = openChallengesTab("alice@example.com")
        // A different stored device token makes the stub reject this user's requests.
        TestSupport.server.state.user("alice@example.com").deviceToken = "another-device"
        pull(ChallengeUpcomingFragment.instance.refreshLayout)
        assertFalse(AuthHelper(main).isSignedIn())
        assertEquals("invalid user.", ShadowToast.getTextOfLatestToast())
        // After signing out, the screen opens the sign-in bottom sheet.
        assertTrue(main.bottom.isShowing)
    }

    @Test
    fun sliderAutoScrollsAndInfoButtonOpensTheSheet() {
        val main = openChallengesTab("alice@example.com")
        val tab = main.challengesTab()
        // The stub has three slides.
        assertEquals(3, tab.viewPager.adapter!!.count)
        val before = tab.viewPager.currentItem
        // A real sleep, because the timer runs on its own thread; idle then applies the page
        // change it posted.
        Thread.sleep(1600)
        TestSupport.idle()
        assertNotEquals(before, tab.viewPager.currentItem)
        tab.btnChallengesInfo.performClick()
        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(sheet.isShowing)
        assertEquals(main.getString(R.string.ch_info_title), sheet.findViewById<TextView>(R.id.txtInfoTitle).text)
    }

    @Test
    fun leaderboardTabInfoButtonOpensItsSheet() {
        val main = openChallengesTab("alice@example.com")
        // Bubble index 1 is the Leaderboard page.
        main.bottombar.setSelectedTab(1)
        TestSupport.idle()
        val board = main.supportFragmentManager.fragments.filterIsInstance<LeaderboardFragment>().single()
        board.requireView().findViewById<View>(R.id.btnLeaderboardInfo).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(sheet.isShowing)
        assertEquals(main.getString(R.string.ch_leaderboard_info_title), sheet.findViewById<TextView>(R.id.txtInfoTitle).text)
    }
}
