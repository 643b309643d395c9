package app.step.core.adapter

import android.content.Context
import app.adapter.ChallengesAdapter
import com.elverel.stepcount.model.ChallengesInfo

/** Cards of the live challenges. */
class LiveChallengesAdapter(context: Context, list: List<ChallengesInfo>) : ChallengesAdapter(context, list)
