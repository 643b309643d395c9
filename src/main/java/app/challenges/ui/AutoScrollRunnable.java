/*
 * Advances the fragment's ViewPager by one page per run, keeping currentPage in the fragment
 * between runs.
 */
package app.challenges.ui;

public final class AutoScrollRunnable implements Runnable {
    public final ChallengesFragment fragment;

    @Override
    public final void run() {
        // Wraps to the first page; with count 3, pages show 0, 1, 2, 0.
        if (fragment.currentPage == fragment.count) {
            fragment.currentPage = 0;
        }
        // Shows the current index with smooth scrolling, then increments it for the next run.
        fragment.viewPager.setCurrentItem(fragment.currentPage++, true);
    }

    public AutoScrollRunnable(ChallengesFragment fragment) {
        this.fragment = fragment;
    }
}
