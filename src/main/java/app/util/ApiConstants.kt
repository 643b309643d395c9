package app.util

import com.elverel.stepcount.model.ChallengesInfo

/** Values shared across screens: the API secret sent with each call and the challenge opened. */
object ApiConstants {
    var apiSecret: String = ""
    var challenge: ChallengesInfo? = null
}
