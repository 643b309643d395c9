/*
 * Shows the challenge stored in ApiConstants.challenge: name, dates, description, reward and
 * image. The join button goes through ChallengeJoinClickListener. requestJoin shows a Yes/No
 * confirmation whose Yes is handled by ChallengeJoinConfirmListener. showJoined switches the
 * screen to its joined state, either at load or when ProfileUpdateCallback reports success. The
 * leaderboard button opens EventLeaderboardActivity, which reads the same shared challenge.
 */
package com.elverel.stepcount.activitys

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.ui.listeners.ChallengeJoinClickListener
import app.ui.listeners.ChallengeJoinConfirmListener
import app.util.ApiConstants
import app.util.LoadingDialog
import com.bumptech.glide.Glide
import com.elverel.stepcount.R

/** Shows the challenge in ApiConstants.challenge; join it, or open its leaderboard. */
class EventDetailActivity : AppCompatActivity() {

    /**
     * These are public so the listeners and callbacks holding this activity can reach them; all
     * three are set in onCreate before any click can happen.
     */
    lateinit var progressDialog: LoadingDialog
    lateinit var btnJoin: Button
    lateinit var txtJoined: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_detail)
        progressDialog = LoadingDialog(this)
        btnJoin = findViewById(R.id.btnJoin)
        txtJoined = findViewById(R.id.txtEventJoined)
        // If no challenge is stored, the !! throws. The views keep their layout defaults, but both
        // buttons below are still wired.
        try {
            val challenge = ApiConstants.challenge!!
            findViewById<TextView>(R.id.txtEventName).text = challenge.name
            // Both dates fill the placeholders of the ch_dates format string in order: start
            // first, then end.
            findViewById<TextView>(R.id.txtEventDates).text =
                getString(R.string.ch_dates, challenge.startDate, challenge.endDate)
            findViewById<TextView>(R.id.txtEventDescription).text = challenge.description
            findViewById<TextView>(R.id.txtEventReward).text = getString(R.string.ch_reward, challenge.reward)
            // Glide loads the image off the main thread and binds it to the ImageView, tied to
            // this activity's lifecycle.
            Glide.with(this).load(challenge.image).into(findViewById<ImageView>(R.id.imgEvent))
            // A challenge the user already joined starts in the joined state, so joining is not
            // offered as if new.
            if (challenge.isJoin == 1) showJoined()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        btnJoin.setOnClickListener(ChallengeJoinClickListener(this))
        findViewById<Button>(R.id.btnLeaderboard).setOnClickListener {
            // No extras are passed; the leaderboard finds its challenge through
            // ApiConstants.challenge.
            startActivity(Intent(this, EventLeaderboardActivity::class.java))
        }
    }

    /** Asks before joining; Yes sends the join request. */
    fun requestJoin() {
        // The negative button only dismisses the dialog; no request is sent unless Yes is pressed.
        AlertDialog.Builder(this)
            .setMessage(R.string.ch_join_confirm)
            .setPositiveButton(R.string.ch_yes, ChallengeJoinConfirmListener(this))
            .setNegativeButton(R.string.ch_no) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    /**
     * Only the visibility of the joined label and the button text change; the button keeps its
     * click listener.
     */
    fun showJoined() {
        txtJoined.visibility = View.VISIBLE
        btnJoin.setText(R.string.ch_joined_mark)
    }
}
