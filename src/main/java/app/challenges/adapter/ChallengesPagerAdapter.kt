/*
 * Supplies a ViewPager with the challenge-tab fragments through FragmentStatePagerAdapter. The
 * page count comes from the constructor, and getItem builds a new fragment for each position the
 * pager asks for.
 */
package app.challenges.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import app.challenges.ui.ChallengeUpcomingFragment
import app.challenges.ui.CompletedChallengesFragment
import app.challenges.ui.LiveChallengesFragment

/** The challenge tabs: 0 Upcoming, 1 Live, 2 Completed. */
class ChallengesPagerAdapter(fm: FragmentManager, behavior: Int, private val count: Int) :
    FragmentStatePagerAdapter(fm, behavior) {

    override fun getCount(): Int = count

    /**
     * Any position other than 0 or 1 gives CompletedChallengesFragment, so a count of 3 yields
     * Upcoming, Live and Completed.
     */
    override fun getItem(position: Int): Fragment = when (position) {
        0 -> ChallengeUpcomingFragment()
        1 -> LiveChallengesFragment()
        else -> CompletedChallengesFragment()
    }
}
