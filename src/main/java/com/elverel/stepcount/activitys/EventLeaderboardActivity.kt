/*
 * Lists the players of the challenge in ApiConstants.challenge with their rank and steps.
 * fetchLeaderboard runs once in onCreate and is public for the swipe-refresh listener. It posts
 * the user's keys and the challenge id to getLeaderboard and shows the spinner while waiting. On
 * status 1 it installs a fresh PlayerAdapter and shows the empty label when there are no players.
 * Status 2 signs out and closes the screen; any other status only shows the server's message.
 */
package com.elverel.stepcount.activitys

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.api.ApiClient
import app.ui.listeners.LeaderboardRefreshListener
import app.util.ApiConstants
import app.util.AuthHelper
import com.elverel.stepcount.R
import com.elverel.stepcount.model.LeaderboardList
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.shashank.sony.fancytoastlib.FancyToast
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** The players of ApiConstants.challenge ranked by their steps; pull to refresh. */
class EventLeaderboardActivity : AppCompatActivity() {

    /**
     * Public and lateinit; they are assigned in onCreate before the first fetch runs.
     */
    lateinit var refreshLeaderboard: SwipeRefreshLayout
    lateinit var rvLeaderboard: RecyclerView
    lateinit var txtNoPlayers: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_leaderboard)
        refreshLeaderboard = findViewById(R.id.refreshLeaderboard)
        rvLeaderboard = findViewById(R.id.rvLeaderboard)
        txtNoPlayers = findViewById(R.id.txtNoPlayers)
        // A RecyclerView shows no rows until it has a layout manager, so this is set before any
        // adapter arrives.
        rvLeaderboard.layoutManager = LinearLayoutManager(this)
        // The safe call shows an empty title when no challenge is stored, instead of throwing
        // here.
        findViewById<TextView>(R.id.txtLeaderboardTitle).text = ApiConstants.challenge?.name
        refreshLeaderboard.setOnRefreshListener(LeaderboardRefreshListener(this))
        // The first load runs straight away; later loads come from pulling the list down.
        fetchLeaderboard()
    }

    /**
     * Builds the request, turns the spinner on and sends the call asynchronously; every reply or
     * failure turns the spinner off again.
     */
    fun fetchLeaderboard() {
        try {
            // The spinner is set by hand so the first automatic load shows it the same way a pull
            // does.
            refreshLeaderboard.isRefreshing = true
            // Missing user id or device token entries are sent as empty strings, and the server
            // decides how to answer.
            val prefs = getSharedPreferences("StepUp", Context.MODE_PRIVATE)
            val jsonObject = JSONObject()
            jsonObject.put("ApiSecret", ApiConstants.apiSecret)
            jsonObject.put("UserId", prefs.getString("userid", ""))
            jsonObject.put("DeviceToken", prefs.getString("device_token", ""))
            // If no challenge is stored, this throws before the call is made. The outer catch only
            // prints it.
            jsonObject.put("CID", ApiConstants.challenge!!.getID())
            // The org.json body is turned into a Gson JsonObject through its text, because the API
            // method takes Gson's type.
            val call = ApiClient.apiService.getLeaderboard(JsonParser().parse(jsonObject.toString()) as JsonObject)
            // Retrofit delivers these callbacks on Android's main thread, so the views can be
            // changed in them directly.
            call.enqueue(object : Callback<LeaderboardList> {
                override fun onResponse(call: Call<LeaderboardList>, response: Response<LeaderboardList>) {
                    try {
                        refreshLeaderboard.isRefreshing = false
                        // A null body throws and the catch prints it; the spinner was already
                        // turned off on the line above.
                        val body = response.body()!!
                        if (body.status == 1) {
                            // A new adapter replaces the old one on each refresh, so the rows come
                            // only from the latest reply.
                            rvLeaderboard.adapter = PlayerAdapter(body.info)
                            // The empty label shows only for a successful reply with zero players;
                            // it is hidden again once players come back.
                            txtNoPlayers.visibility = if (body.info.isEmpty()) View.VISIBLE else View.GONE
                        } else if (body.status == 2) {
                            // Status 2 means the server does not know this user: the session is
                            // ended, the reason is shown and the screen closes.
                            AuthHelper(this@EventLeaderboardActivity).signOut(1)
                            FancyToast.makeText(this@EventLeaderboardActivity, body.msg, 0, 3, false).show()
                            finish()
                        } else {
                            FancyToast.makeText(this@EventLeaderboardActivity, body.msg, 0, 3, false).show()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // A transport failure leaves the last loaded list on screen and only stops the
                // spinner and shows an error.
                override fun onFailure(call: Call<LeaderboardList>, t: Throwable) {
                    refreshLeaderboard.isRefreshing = false
                    FancyToast.makeText(this@EventLeaderboardActivity, "something went wrong. please try again.", 0, 3, false).show()
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Binds the players to rows in list order. The rank shown is the one the server sent, not the
     * row position.
     */
    class PlayerAdapter(private val players: List<LeaderboardList.Player>) : RecyclerView.Adapter<PlayerAdapter.Holder>() {
        /**
         * The three TextViews are looked up once when the holder is made, not on every bind.
         */
        class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val rank: TextView = view.findViewById(R.id.txtRank)
            val name: TextView = view.findViewById(R.id.txtPlayerName)
            val steps: TextView = view.findViewById(R.id.txtPlayerSteps)
        }

        /**
         * attachToRoot is false because the RecyclerView attaches each row itself; the parent is
         * passed only so the row's layout params resolve.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.event_leaderboard_item, parent, false))

        override fun getItemCount(): Int = players.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            // Numbers are turned into text with toString, so TextView.setText does not treat them
            // as resource ids.
            holder.rank.text = players[position].rank.toString()
            holder.name.text = players[position].name
            holder.steps.text = players[position].steps.toString()
        }
    }
}
