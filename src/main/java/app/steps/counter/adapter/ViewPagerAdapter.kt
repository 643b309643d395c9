package app.steps.counter.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter

/** MainActivity's pages: one fragment per bottom-bar tab. */
class ViewPagerAdapter(fm: FragmentManager, private val fragments: ArrayList<Fragment>, behavior: Int) :
    FragmentPagerAdapter(fm, behavior) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    // MainActivity.refreshFragments() calls notifyDataSetChanged() after a sign-in or sign-out:
    // each page's view is rebuilt then, so it loads again for the new user.
    override fun getItemPosition(`object`: Any): Int = PagerAdapter.POSITION_NONE
}
