/*
 * Draws one dot per page of a ViewPager's adapter and recolours the dots whenever the pager
 * reports a new page. setViewPager detaches the listener from any earlier pager, rebuilds the dots
 * from the adapter's count at that moment, and marks the current item. select gives every dot a
 * new oval drawable.
 */
package com.elverel.stepcount.custom.dotindicator

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.elverel.stepcount.R

/** A row of dots, one per page of a ViewPager; the dot of the page shown is marked. */
class DotsIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private var viewPager: ViewPager? = null
    private val pageListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) = select(position)
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
    }

    fun setViewPager(viewPager: ViewPager) {
        // Without this, an earlier pager would keep recolouring these dots.
        this.viewPager?.removeOnPageChangeListener(pageListener)
        this.viewPager = viewPager
        viewPager.addOnPageChangeListener(pageListener)
        removeAllViews()
        // Dots are 8dp wide with half that as the margin on each side, so the gap between two dots
        // equals one dot; at density 2 that is 16px dots 16px apart.
        val size = (8 * resources.displayMetrics.density).toInt()
        // With no adapter there are no dots. The count is read only here, so a later change in the
        // page count needs another call.
        repeat(viewPager.adapter?.count ?: 0) {
            val params = LayoutParams(size, size)
            params.setMargins(size / 2, 0, size / 2, 0)
            addView(View(context), params)
        }
        select(viewPager.currentItem)
    }

    private fun select(position: Int) {
        for (i in 0 until childCount) {
            val dot = GradientDrawable()
            dot.shape = GradientDrawable.OVAL
            dot.setColor(ContextCompat.getColor(context, if (i == position) R.color.maincolor else R.color.grey))
            getChildAt(i).background = dot
            getChildAt(i).isSelected = i == position
        }
    }
}
