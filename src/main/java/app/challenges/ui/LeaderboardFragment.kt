/*
 * Inflates fragment_leaderboard without attaching it to the container. Once the view exists, its
 * info button gets a LeaderboardInfoClickListener that is handed this fragment.
 */
package app.challenges.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.elverel.stepcount.R

/** The Leaderboard tab; its info button opens the leaderboard info sheet. */
class LeaderboardFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_leaderboard, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // findViewById works here because onViewCreated runs after onCreateView has returned the
        // inflated layout.
        view.findViewById<ImageView>(R.id.btnLeaderboardInfo).setOnClickListener(LeaderboardInfoClickListener(this))
    }
}
