/*
 * Copies each Int value produced by a ValueAnimator onto an ImageView as its color filter.
 */
package app.ui.anim

import android.animation.ValueAnimator
import android.widget.ImageView

class ColorAnimListener(
    private val animator: ValueAnimator,
    private val imageView: ImageView
) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        imageView.setColorFilter(animation.animatedValue as Int)
    }
}
