/*
 * Robolectric tests for the challenge detail screen: openChallengesTab, given a user's email,
 * returns MainActivity on the challenges tab, a card click records an intent, and follow builds
 * the requested activity from it. Join results are checked in the toasts, in the detail screen's
 * joined label and in the challenge's players list on TestSupport's server. The leaderboard test
 * derives the expected ranking from the server state itself. It compares that ranking with the
 * rows shown, both before and after raising one player's steps and pulling to refresh.
 */
package com.elverel.stepcount.activitys

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.challenges.ui.ChallengeUpcomingFragment
import app.challenges.ui.LiveChallengesFragment
import app.challenges.ui.card
import app.challenges.ui.openChallengesTab
import app.challenges.ui.pull
import app.challenges.ui.showTab
import app.challenges.ui.text
import app.testing.TestSupport
import com.elverel.stepcount.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

/** Jobs 12 and 13: a challenge card opens its detail screen; join; the challenge's leaderboard. */
@RunWith(RobolectricTestRunner::class)
class EventDetailTest {
    @Before
    fun setUp() = TestSupport.startServer()

    @After
    fun tearDown() = TestSupport.stopServer()

    /** Starts the screen that `from` asked for. */
    private fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        // Checking the target class here catches a click that started some other screen;
        // buildActivity would otherwise build cls from any intent.
        assertEquals(cls.name, intent.component!!.className)
        // Idles after setup so the new screen's loading has run before the caller looks at it.
        return Robolectric.buildActivity(cls, intent).setup().get().also { TestSupport.idle() }
    }

    private fun detail(main: MainActivity, list: RecyclerView, i: Int): EventDetailActivity {
        card(list, i).performClick()
        return follow(main, EventDetailActivity::class.java)
    }

    @Test
    fun cardOpensDetailAndAConfirmedJoinIsStoredAndShown() {
        val main = openChallengesTab("bob@example.com")
        val up = ChallengeUpcomingFragment.instance
        val screen = detail(main, up.recyclerView, 0)
        assertEquals("Sunrise Stroll", screen.window.decorView.text(R.id.txtEventName))
        // Before joining, the joined label is hidden.
        assertEquals(View.GONE, screen.txtJoined.visibility)
        screen.btnJoin.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.idle()
        assertEquals("Challenge joined successfully.", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, screen.txtJoined.visibility)
        assertTrue("bob@example.com" in TestSupport.server.state.challenges.first { it.name == "Sunrise Stroll" }.players)
        // The upcoming list shows the joined mark only after it is pulled to refresh from the
        // server.
        pull(up.refreshLayout)
        assertEquals(View.VISIBLE, card(up.recyclerView, 0).findViewById<View>(R.id.txtChallengeJoined).visibility)
    }

    @Test
    fun joinIsRefusedInThisOrWhileInAnotherChallenge() {
        val main = openChallengesTab("alice@example.com")
        // The live challenge is refused below with "already joined this challenge", so in the
        // seeded state alice is already a player there, and that is why the upcoming challenge is
        // refused too.
        detail(main, ChallengeUpcomingFragment.instance.recyclerView, 0).btnJoin.performClick()
        assertEquals("sorry, you have already joined one challenges.", ShadowToast.getTextOfLatestToast())
        // Tab 1 holds the live challenges.
        main.showTab(1)
        detail(main, LiveChallengesFragment.instance.rvLiveChallenges, 0).btnJoin.performClick()
        assertEquals("you have already joined this challenge.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun leaderboardRanksThePlayersByStepsAndRefreshes() {
        val main = openChallengesTab("alice@example.com")
        main.showTab(1)
        val screen = detail(main, LiveChallengesFragment.instance.rvLiveChallenges, 0) // Week Walk
        screen.findViewById<View>(R.id.btnLeaderboard).performClick()
        val board = follow(screen, EventLeaderboardActivity::class.java)
        val state = TestSupport.server.state
        val walk = state.challenges.first { it.name == "Week Walk" }
        // Each row reads the rank, name and steps views of one leaderboard card and joins them
        // with spaces.
        fun rows() = (0 until board.rvLeaderboard.adapter!!.itemCount).map { i ->
            listOf(R.id.txtRank, R.id.txtPlayerName, R.id.txtPlayerSteps).joinToString(" ") { card(board.rvLeaderboard, i).text(it) }
        }
        // Ranks players by their steps in this challenge, highest first, numbering from 1; for
        // example, 5000 and 3000 steps give "1 <name> 5000" and "2 <name> 3000".
        fun expected() = walk.players.map { state.user(it) }.sortedByDescending { state.stepsIn(it, walk) }
            .mapIndexed { i, u -> "${i + 1} ${u.name} ${state.stepsIn(u, walk)}" }
        assertEquals(2, rows().size)
        assertEquals(expected(), rows())
        // The player with the fewest steps; minByOrNull gives null on an empty list, and the !!
        // then fails the test.
        val second = walk.players.map { state.user(it) }.minByOrNull { state.stepsIn(it, walk) }!!
        // Setting 90000 steps for today is meant to move this player to the top, which the last
        // assertion checks.
        second.steps[LocalDate.now()] = 90000
        pull(board.refreshLeaderboard)
        assertEquals(expected(), rows())
        assertTrue(rows()[0].startsWith("1 ${second.name} "))
    }
}
