/*
 * Gives each slide one ImageView, created in code, center-cropped and loaded by Glide, with the
 * slide's title as its content description. The view is both the page and its key, and destroyItem
 * removes it from the container.
 */
package app.challenges.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.elverel.stepcount.model.SliderList

/** One image per slide above the challenge tabs. */
class SliderPagerAdapter(private val context: Context, private val slides: List<SliderList.Slider>) : PagerAdapter() {

    override fun getCount(): Int = slides.size

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // No layout is inflated, so the pager's page size alone decides the image's bounds.
        val image = ImageView(context)
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        image.contentDescription = slides[position].title
        Glide.with(context).load(slides[position].image).into(image)
        container.addView(image)
        return image
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
