package app.adapter

import android.content.Context
import com.elverel.stepcount.model.ChallengesInfo

/** Cards of the completed challenges. */
class CompletedChallengesAdapter(context: Context, list: List<ChallengesInfo>) : ChallengesAdapter(context, list)
