/*
 * Builds one ViewPager page per challenge by inflating item_home_challenge, filling in the name,
 * the reformatted start and end dates and the picture, and adding the page to the container
 * itself. instantiateItem returns the page view as the page's key, isViewFromObject matches on
 * that identity, and destroyItem removes the same view. A tap on a page stores its challenge in
 * ApiConstants.challenge before opening EventDetailActivity.
 */
package app.challenges.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import app.util.ApiConstants
import com.bumptech.glide.Glide
import com.elverel.stepcount.R
import com.elverel.stepcount.activitys.EventDetailActivity
import com.elverel.stepcount.model.ChallengesInfo
import java.text.SimpleDateFormat
import java.util.Locale

/** The home page's challenge cards: name, picture and dates; a card opens its detail screen. */
class ChallengesPagerAdapter2(private val context: Context, private val challenges: List<ChallengesInfo>) :
    PagerAdapter() {

    override fun getCount(): Int = challenges.size

    /**
     * The key returned by instantiateItem is the page view itself, so a reference comparison is
     * enough to match them.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    /**
     * PagerAdapter leaves adding the page to the adapter, which is why the view is added to the
     * container here before it is returned.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val challenge = challenges[position]
        val view = LayoutInflater.from(context).inflate(R.layout.item_home_challenge, container, false)
        view.findViewById<TextView>(R.id.homeChallengeName).text = challenge.name
        view.findViewById<TextView>(R.id.homeChallengeDates).text =
            formatDate(challenge.startDate) + " - " + formatDate(challenge.endDate)
        // A failure while setting up the Glide load is only printed, and the page is still added
        // without its picture.
        try {
            Glide.with(context).load(challenge.image).placeholder(R.drawable.home_image_placeholder)
                .into(view.findViewById<ImageView>(R.id.homeChallengeImage))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Sets ApiConstants.challenge first so the detail screen finds this page's challenge when
        // it starts.
        view.setOnClickListener {
            ApiConstants.challenge = challenge
            context.startActivity(Intent(context, EventDetailActivity::class.java))
        }
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    /**
     * Rewrites a year-month-day string as a two-digit day, an English short month name and a
     * four-digit year, with Locale.UK fixing the language. A null date fails at the first !! and
     * yields "". A string that does not parse is returned unchanged.
     */
    private fun formatDate(date: String?): String {
        return try {
            SimpleDateFormat("dd MMM yyyy", Locale.UK).format(SimpleDateFormat("yyyy-MM-dd", Locale.UK).parse(date!!)!!)
        } catch (e: Exception) {
            date ?: ""
        }
    }
}
