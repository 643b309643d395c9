/*
 * Sets a TextView's width from a ValueAnimator's Int values. The view is hidden at fraction 0 and
 * shown at fraction 1, and a layout pass is requested on every frame.
 */
package app.ui.anim

import android.animation.ValueAnimator
import android.view.View
import android.widget.TextView

class ExpandAnimListener(private val view: TextView) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        if (animation.animatedFraction == 0.0f) view.visibility = View.INVISIBLE
        val layoutParams = view.layoutParams
        layoutParams.width = animation.animatedValue as Int
        if (animation.animatedFraction == 1.0f) view.visibility = View.VISIBLE
        view.requestLayout()
    }
}
