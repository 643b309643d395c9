/*
 * Builds a horizontal bar of equal-width bubbles from a menu resource and keeps one of them
 * selected. The init block fills three parallel lists (ids, icons, titles); index i in each list
 * matches child view i of the bar. Each change goes through select: it undoes the old bubble,
 * highlights the new one and, when animating, grows the new title from zero width. tint runs the
 * icon colour change. setSelectedTab is select plus the listener call, and init selects the first
 * bubble without either the animation or the listener.
 */
package com.elverel.stepcount.custom.bottombar

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MenuInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import app.steps.counter.widget.bubble.OnBubbleClickListener
import app.ui.anim.ColorAnimListener
import app.ui.anim.ExpandAnimListener
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.elverel.stepcount.R

/**
 * MainActivity's bottom bar: one bubble (icon + title) per item of R.menu.bottom_menu, in order.
 * The selected bubble shows its title (its width animates open) and a tinted icon; a click or
 * [setSelectedTab] selects a bubble and tells the listener its item id.
 */
class BubbleTabBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /**
     * Item ids in menu order; setProfileImage finds the profile bubble's icon by its position in
     * this list.
     */
    private val ids = ArrayList<Int>()
    private val icons = ArrayList<ImageView>()
    private val titles = ArrayList<TextView>()
    private var listener: OnBubbleClickListener? = null
    /**
     * -1 means nothing is selected yet, which makes the first select set every other icon to the
     * inactive colour directly.
     */
    private var selected = -1
    private val activeColor = ResourcesCompat.getColor(resources, R.color.main_bubble_active, null)
    private val inactiveColor = ResourcesCompat.getColor(resources, R.color.main_bubble_inactive, null)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // The PopupMenu is used only for its empty Menu, which MenuInflater needs as a target.
        val menu = PopupMenu(context, this).menu
        MenuInflater(context).inflate(R.menu.bottom_menu, menu)
        val pad = dp(8)
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            val bubble = LinearLayout(context)
            bubble.orientation = HORIZONTAL
            bubble.gravity = Gravity.CENTER
            bubble.setPadding(pad, pad, pad, pad)
            bubble.contentDescription = item.title
            val icon = ImageView(context)
            icon.setImageDrawable(item.icon)
            bubble.addView(icon, LayoutParams(dp(24), dp(24)))
            val title = TextView(context)
            title.text = item.title
            // Titles can stay in the active colour because a title is only visible on the selected
            // bubble.
            title.setTextColor(activeColor)
            title.setSingleLine()
            title.setPadding(dp(6), 0, 0, 0)
            title.visibility = View.GONE
            bubble.addView(title, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
            // Width 0 with weight 1 gives every bubble the same share of the bar's width.
            addView(bubble, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            ids.add(item.itemId)
            icons.add(icon)
            titles.add(title)
            // The lambda captures i, so each bubble selects its own index. Clicking the selected
            // bubble again still reaches the listener, because select returns early but
            // setSelectedTab goes on.
            bubble.setOnClickListener { setSelectedTab(i) }
        }
        // Calls select directly, so the listener is not told about this first selection.
        select(0, false)
    }

    fun setOnBubbleClickListener(listener: OnBubbleClickListener) {
        this.listener = listener
    }

    /** Selects the bubble at [index] and tells the listener, as a click does. */
    fun setSelectedTab(index: Int) {
        select(index, true)
        // Runs even when select returned early for an index that is already selected.
        listener?.onBubbleClick(ids[index])
    }

    /** Shows [url] as the profile bubble's icon; an empty one shows the default icon. */
    fun setProfileImage(url: String?) {
        try {
            // With no profile item, indexOf gives -1, the list access throws, and the catch only
            // logs it.
            val icon = icons[ids.indexOf(R.id.menu_Profile)]
            // Both null and "" show the default icon.
            if (url.isNullOrEmpty()) {
                icon.setImageResource(R.drawable.ic_user_svg)
            } else {
                // Glide shows the default icon as a placeholder until the image has loaded.
                Glide.with(context)
                    .load(url)
                    .apply(RequestOptions().placeholder(R.drawable.ic_user_svg))
                    .into(icon)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun select(index: Int, animate: Boolean) {
        // Reselecting the current bubble changes nothing and starts no animation.
        if (index == selected) return
        val old = selected
        selected = index
        if (old >= 0) {
            titles[old].visibility = View.GONE
            getChildAt(old).background = null
            // The old icon fades from the active to the inactive colour.
            tint(old, activeColor, inactiveColor, animate)
        } else {
            // First selection: there is no old bubble to fade, so all other icons get the inactive
            // colour at once.
            for (i in icons.indices) if (i != index) tint(i, inactiveColor, inactiveColor, false)
        }
        getChildAt(index).setBackgroundResource(R.drawable.main_bubble_selected)
        tint(index, inactiveColor, activeColor, animate)
        val title = titles[index]
        // WRAP_CONTENT here means a select without animation shows the full title straight away.
        title.layoutParams.width = LayoutParams.WRAP_CONTENT
        title.visibility = View.VISIBLE
        if (animate) {
            // The target width is the text's width in pixels plus the title's 6dp left padding.
            // For example, 60px of text at density 3 gives 60 + 18 = 78.
            val width = title.paint.measureText(title.text.toString()).toInt() + title.paddingLeft
            val expand = ValueAnimator.ofInt(0, width)
            expand.duration = 200
            expand.addUpdateListener(ExpandAnimListener(title))
            expand.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Puts the title back to content sizing instead of leaving the final animated
                    // value in place.
                    title.layoutParams.width = LayoutParams.WRAP_CONTENT
                    title.requestLayout()
                }
            })
            expand.start()
        }
    }

    // The profile bubble shows a photo, so it is never tinted.
    private fun tint(index: Int, from: Int, to: Int, animate: Boolean) {
        if (ids[index] == R.id.menu_Profile) return
        if (animate) {
            // ArgbEvaluator blends each colour channel separately over the 200 ms.
            val animator = ValueAnimator.ofObject(ArgbEvaluator(), from, to)
            animator.duration = 200
            animator.addUpdateListener(ColorAnimListener(animator, icons[index]))
            animator.start()
        } else {
            // ImageView.setColorFilter(int) paints the colour over the icon in SRC_ATOP mode.
            icons[index].setColorFilter(to)
        }
    }

    /**
     * Converts dp to pixels and truncates. For example, 24dp at density 1.5 gives 36px, and 8dp at
     * density 2.75 gives 22px.
     */
    private fun dp(value: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()
}
