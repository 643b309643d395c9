/*
 * Shows a paged list of live challenges from the challenges endpoint, with a shimmer placeholder
 * until the first answer and a no-challenges text when there is nothing to show. onViewCreated
 * binds the views through initViews. If the device is online and the user is signed in, it then
 * requests the first page, and a scroll listener asks for further pages once the bottom of the
 * list comes into view. The fields page, reachedEnd and userScrolled, together with the refresh
 * spinner, gate paging: each request turns the spinner on, and its callback turns it off and then
 * either appends results or marks the end. Becoming visible while signed in, or calling
 * reloadChallenges while online, restarts paging from page 1.
 */
package app.challenges.ui

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.step.core.adapter.LiveChallengesAdapter
import app.api.ApiClient
import app.util.ApiConstants
import app.util.AuthHelper
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.shashank.sony.fancytoastlib.FancyToast
import com.elverel.stepcount.R
import com.elverel.stepcount.activitys.MainActivity
import com.elverel.stepcount.model.ChallengesInfo
import com.elverel.stepcount.model.ChallengesList
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Every member that touches the views assumes initViews has already run; reading a lateinit field
 * before that throws, and the surrounding try blocks catch it.
 */
class LiveChallengesFragment : Fragment() {


    companion object {
        /**
         * Points to the fragment whose views were bound most recently, set each time initViews
         * runs.
         */
        lateinit var instance: LiveChallengesFragment
    }

    lateinit var rvLiveChallenges: RecyclerView
    lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var liveChallengesAdapter: LiveChallengesAdapter
    /**
     * Backing list shared with the adapter created for page 1; later pages append to it and notify
     * that same adapter.
     */
    lateinit var challengesList: MutableList<ChallengesInfo>
    lateinit var txtNoChallenges: TextView
    lateinit var shimmerFrameLayout: ShimmerFrameLayout
    lateinit var constShimmer: ConstraintLayout
    lateinit var refreshChallenges: SwipeRefreshLayout
    /**
     * The next three fields are filled on every onScrolled call and are read only by the
     * end-of-list test.
     */
    var visibleItemCount = 0
    var totalItemCount = 0
    var firstVisiblePosition = 0
    /**
     * Set when a finger drag starts and cleared once that drag has triggered a page load or an
     * offline toast.
     */
    var userScrolled = false
    /**
     * Set when an answer has no items or a status other than 1, which blocks scroll loads until
     * reloadChallenges clears it.
     */
    var reachedEnd = false
    /**
     * Last page requested, starting at 1. It is raised before each scroll load and stepped back
     * when that load fails.
     */
    var page = 1


    fun initViews() {
        try {
            instance = this
            rvLiveChallenges = this.requireView().findViewById(R.id.rvLiveChallenges)
            linearLayoutManager = LinearLayoutManager(this.requireContext(), RecyclerView.VERTICAL, false)
            rvLiveChallenges.layoutManager = linearLayoutManager
            // Starts each view binding with an empty list, so items shown in an earlier view are
            // not carried over.
            challengesList = ArrayList()
            txtNoChallenges = this.requireView().findViewById(R.id.txtNoChallenges)
            shimmerFrameLayout = this.requireView().findViewById(R.id.shimmer_layout)
            constShimmer = this.requireView().findViewById(R.id.constShimmer)
            refreshChallenges = this.requireView().findViewById(R.id.refreshChallenges)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Restarts from page 1 with reload set, so the first answer replaces the current items. When
     * offline it only shows a toast and leaves the list and paging state as they are.
     */
    fun reloadChallenges() {
        try {
            val context = this.requireContext()
            val hasInternet = try {
                val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                // No active network, or one that is not available or not connected, counts as
                // offline; the same test is repeated elsewhere in this class.
                connectivityManager.activeNetworkInfo != null && connectivityManager.activeNetworkInfo!!.isAvailable && connectivityManager.activeNetworkInfo!!.isConnected
            } catch (ex: Exception) {
                ex.printStackTrace()
                false
            }
            if (hasInternet) {
                page = 1
                reachedEnd = false
                loadChallenges(page, true)
            } else {
                val message = resources.getString(R.string.txtNoInternet)
                try {
                    FancyToast.makeText(this.requireContext(), message, 0, 3, false).show()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Builds the JSON request for one page of Live challenges and sends it asynchronously, and the
     * callback below updates the list and paging state. The reload flag only decides whether the
     * list is cleared, and page 1 clears it anyway.
     */
    fun loadChallenges(page: Int, reload: Boolean) {
        try {
            // The spinner is turned off when the answer or the failure arrives.
            refreshChallenges.isRefreshing = true
            val jsonObject = JSONObject()
            jsonObject.put("ApiSecret", ApiConstants.apiSecret)
            val sharedPrefs = this@LiveChallengesFragment.requireContext().getSharedPreferences("StepUp", Context.MODE_PRIVATE)
            // A missing value or a failed preference read leaves an empty string, and the request
            // is still sent with it.
            var id: String? = ""
            try {
                id = sharedPrefs.getString("userid", "")
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            jsonObject.put("UserId", id)
            var device_uid: String? = ""
            try {
                device_uid = sharedPrefs.getString("device_token", "")
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            jsonObject.put("DeviceToken", device_uid)

            jsonObject.put("Type", "Live")
            jsonObject.put("Page", page)

            val service = ApiClient.apiService
            // The org.json object is turned into a Gson JsonObject through its string form before
            // it is handed to the service call.
            val body = JsonParser().parse(jsonObject.toString()) as JsonObject
            val call = service.getChallenges(body)
            call!!.enqueue(object : Callback<ChallengesList> {
                override fun onFailure(call: Call<ChallengesList>, t: Throwable) {
                    try {
                        refreshChallenges.isRefreshing = false
                        // The page that failed is asked for again on the next scroll.
                        if (this@LiveChallengesFragment.page == page) this@LiveChallengesFragment.page = page - 1
                        // For example, if page 3 fails while page is still 3, page drops to 2 and
                        // the next qualifying scroll asks for 3 again; if another request has
                        // already moved page on, the field is left alone.
                        FancyToast.makeText(requireContext(), "something went wrong. please try again.", 0, 3, false).show()
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }

                override fun onResponse(call: Call<ChallengesList>, response: Response<ChallengesList>) {
                    try {
                        refreshChallenges.isRefreshing = false
                        // A null body, as Retrofit gives for an HTTP error status, throws here and
                        // is caught below, leaving the list untouched with the spinner already
                        // off.
                        if (response.body()!!.status == 1) {
                            // Page 1 always replaces the list, so two page-1 answers do not show
                            // the same items twice.
                            if (reload || page == 1)
                                challengesList.clear()

                            // An empty first page means there are no live challenges at all, so
                            // the placeholder text replaces the list, while an empty later page
                            // only marks the end.
                            if (response.body()!!.info.size == 0 && page == 1) {
                                rvLiveChallenges.visibility = View.GONE
                                shimmerFrameLayout.stopShimmer()
                                shimmerFrameLayout.hideShimmer()
                                shimmerFrameLayout.visibility = View.GONE
                                constShimmer.visibility = View.GONE
                                txtNoChallenges.visibility = View.VISIBLE
                                reachedEnd = true
                            } else if (response.body()!!.info.size == 0){
                                reachedEnd = true
                            } else {
                                rvLiveChallenges.visibility = View.VISIBLE
                                shimmerFrameLayout.stopShimmer()
                                shimmerFrameLayout.hideShimmer()
                                shimmerFrameLayout.visibility = View.GONE
                                constShimmer.visibility = View.GONE
                                txtNoChallenges.visibility = View.GONE
                                // Items are appended in the order received, after whatever earlier
                                // pages added.
                                response.body()!!.info.forEach {
                                    challengesList.add(it)
                                }

                                // Page 1 attaches a new adapter over the cleared list, and later
                                // pages only notify the existing one.
                                if (page == 1){
                                    liveChallengesAdapter = LiveChallengesAdapter(requireContext(), challengesList)
                                    rvLiveChallenges.adapter = liveChallengesAdapter
                                } else {
                                    liveChallengesAdapter.notifyDataSetChanged()
                                }
                            }

                        } else {
                            // Any status other than 1 hides the list and stops paging. Status 2
                            // also signs the user out, shows the server's message and opens the
                            // sign-in sheet.
                            rvLiveChallenges.visibility = View.GONE
                            shimmerFrameLayout.stopShimmer()
                            shimmerFrameLayout.hideShimmer()
                            shimmerFrameLayout.visibility = View.GONE
                            constShimmer.visibility = View.GONE
                            txtNoChallenges.visibility = View.VISIBLE
                            reachedEnd = true
                            if (response.body()!!.status == 2){
                                AuthHelper(this@LiveChallengesFragment.requireContext()).signOut(1)
                                val context = this@LiveChallengesFragment.requireContext()
                                val message = response.body()!!.msg
                                try {
                                    FancyToast.makeText(context, message, 0, 3, false).show()
                                } catch (ex: Exception) {
                                    ex.printStackTrace()
                                }
                                (activity as MainActivity).showSignInSheet()
                            }

                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            })
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Binds the views, then loads the first page only when online and signed in, so otherwise the
     * list stays empty until a reload. The scroll and refresh listeners are attached either way.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        try {
            initViews()

            val context = this@LiveChallengesFragment.requireContext()
            val hasInternet = try {
                val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                connectivityManager.activeNetworkInfo != null && connectivityManager.activeNetworkInfo!!.isAvailable && connectivityManager.activeNetworkInfo!!.isConnected
            } catch (ex: Exception) {
                ex.printStackTrace()
                false
            }
            if (hasInternet) {
                val authHelper = AuthHelper(this.requireContext())
                if (authHelper.isSignedIn()) {
                    // Uses the page field, which is 1 for a new fragment, with reload false; page
                    // 1 still clears the list in the callback.
                    loadChallenges(page, false)
                }
            }

            rvLiveChallenges.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // This flags the start of a finger drag.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        userScrolled = true
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    try {
                        visibleItemCount = linearLayoutManager.childCount
                        totalItemCount = linearLayoutManager.itemCount
                        // Example: 5 rows on screen starting at position 15 of 20 gives 5 + 15 ==
                        // 20, so the last row is in view and the next page may load.
                        firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition()
                        val scrollContext = this@LiveChallengesFragment.requireContext()
                        val hasInternet = try {
                            val connectivityManager = scrollContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                            connectivityManager.activeNetworkInfo != null && connectivityManager.activeNetworkInfo!!.isAvailable && connectivityManager.activeNetworkInfo!!.isConnected
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                            false
                        }
                        if (hasInternet) {
                            // Load the next page once the last item has been scrolled into view
                            if (userScrolled && visibleItemCount + firstVisiblePosition == totalItemCount) {
                                if (!reachedEnd && !refreshChallenges.isRefreshing) {

                                    // Cleared before loading so that later callbacks from the same
                                    // drag do not request yet another page. No page is asked for
                                    // while another request is spinning.
                                    userScrolled = false
                                    // The field is raised before the call, so the failure callback
                                    // can compare it with the page it sent.
                                    page += 1
                                    loadChallenges(page, false)
                                }
                            }
                        } else if (userScrolled) {
                            // While offline, this message is shown once per drag.
                            userScrolled = false
                            val toastContext = this@LiveChallengesFragment.requireContext()
                            val message = resources.getString(R.string.txtNoInternet)
                            try {
                                FancyToast.makeText(toastContext, message, 0, 3, false).show()
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            })
            // Pull-to-refresh is handed to a separate listener that receives this fragment.
            refreshChallenges.setOnRefreshListener(FragmentRefreshListener(this))
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Only inflates the layout, because the views are looked up later in onViewCreated through
        // requireView.
        return inflater.inflate(R.layout.fragment_live_challenges, container, false)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // Super is called only when the hint actually changes, but a repeated visible hint still
        // reloads below.
        if (this.userVisibleHint != isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser)
        }
        if (isVisibleToUser){
            try {
                // Before the fragment is attached, requireContext throws and the catch ignores the
                // call. Once attached, each time the page becomes visible while signed in, the
                // list restarts from page 1.
                val authHelper = AuthHelper(this.requireContext())

                if (authHelper.isSignedIn()) {
                    reloadChallenges()
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }
}
