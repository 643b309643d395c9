/*
 * Binds each ChallengesInfo in the list to a challenge_list_item card showing its name, its start
 * and end dates through the ch_dates string, a joined label and a picture loaded by Glide. A tap
 * stores that challenge in the shared ApiConstants.challenge field and then starts
 * EventDetailActivity, so the detail screen finds the challenge in that field rather than in the
 * Intent. The adapter only reads the list it is given.
 */
package app.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.ApiConstants
import com.bumptech.glide.Glide
import com.elverel.stepcount.R
import com.elverel.stepcount.activitys.EventDetailActivity
import com.elverel.stepcount.model.ChallengesInfo

/** Challenge cards (name, picture, dates, joined mark); a card opens its detail screen. */
open class ChallengesAdapter(private val context: Context, private val list: List<ChallengesInfo>) :
    RecyclerView.Adapter<ChallengesAdapter.Holder>() {

    /**
     * Looks up the card's four views once per inflated card, so binding a reused card does not
     * search the view tree again.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.imgChallenge)
        val name: TextView = view.findViewById(R.id.txtChallengeName)
        val dates: TextView = view.findViewById(R.id.txtChallengeDates)
        val joined: TextView = view.findViewById(R.id.txtChallengeJoined)
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the card itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context).inflate(R.layout.challenge_list_item, parent, false))

    override fun getItemCount(): Int = list.size

    /**
     * Sets every view on every bind, because holders are reused and would otherwise keep the
     * previous challenge's values.
     */
    override fun onBindViewHolder(holder: Holder, position: Int) {
        val challenge = list[position]
        holder.name.text = challenge.name
        holder.dates.text = context.getString(R.string.ch_dates, challenge.startDate, challenge.endDate)
        // Only isJoin 1 shows the label; 0 or any other value hides it. The visibility is set both
        // ways so a recycled card never keeps an old label.
        holder.joined.visibility = if (challenge.isJoin == 1) View.VISIBLE else View.GONE
        Glide.with(context).load(challenge.image).into(holder.image)
        holder.itemView.setOnClickListener {
            // This assignment must come before startActivity, so the challenge is already in place
            // when EventDetailActivity looks for it.
            ApiConstants.challenge = challenge
            context.startActivity(Intent(context, EventDetailActivity::class.java))
        }
    }
}
