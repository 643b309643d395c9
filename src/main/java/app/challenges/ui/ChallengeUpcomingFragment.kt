/*
 * Shows a paged list of upcoming challenges from the server, with swipe-to-refresh and more items
 * loaded as the user scrolls. onViewCreated runs initViews to bind the views and create an empty
 * list, then asks for page 1 when the device is online and signed in. The scroll listener, the
 * refresh listener, setUserVisibleHint and refreshChallenges all end in getChallenges, which posts
 * a JSON request and, in its async callback, clears or extends challengesList and switches between
 * the list, the shimmer placeholder and the empty text. currentPage, isLastPage and
 * isUserScrolling are shared by the listeners and the callback, and refreshLayout.isRefreshing
 * doubles as the flag that marks a request as in flight. initViews must run before any listener or
 * request, because every view field is lateinit.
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
import app.adapter.ChallengesAdapter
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
 * Paging rests on one rule: the network response decides whether more pages exist, and only the
 * refresh paths reset that decision.
 */
class ChallengeUpcomingFragment : Fragment() {

    lateinit var recyclerView: RecyclerView
    lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var upcomingChallengesAdapter: ChallengesAdapter
    /**
     * This same list object is handed to ChallengesAdapter on page 1, so the clear and add calls
     * in the callback change what the adapter shows, and notifyDataSetChanged is needed after
     * appends.
     */
    lateinit var challengesList: MutableList<ChallengesInfo>
    lateinit var noChallengesText: TextView
    lateinit var shimmerFrameLayout: ShimmerFrameLayout
    lateinit var shimmerContainer: ConstraintLayout
    lateinit var refreshLayout: SwipeRefreshLayout

    // Variable for pagination
    private var visibleItemCount: Int = 0
    private var totalItemCount: Int = 0
    private var pastVisibleItems: Int = 0
    /**
     * Set when a finger drag starts, and cleared as soon as a drag has produced a page request or
     * a no-internet toast.
     */
    private var isUserScrolling = false
    /**
     * Set to true when a page comes back empty or with a status other than 1. Only
     * refreshChallenges and the refresh listener set it back to false.
     */
    private var isLastPage = false
    /**
     * A 1-based page number. It is raised before a scroll request is sent and lowered again in
     * onFailure if that request fails.
     */
    private var currentPage = 1

    companion object {
        /**
         * Holds the fragment that last ran initViews. Reading it before any initViews has run
         * throws UninitializedPropertyAccessException.
         */
        lateinit var instance: ChallengeUpcomingFragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_upcoming_challenges, container, false)
    }

    /**
     * Works only after onCreateView has returned a view, because requireView throws otherwise. An
     * exception part way through leaves the later fields unassigned.
     */
    private fun initViews () {
        try {

            instance = this@ChallengeUpcomingFragment

            recyclerView = requireView().findViewById(R.id.rvUpcomingChallenges)
            // The check in onScrolled reads child count, item count and first visible position
            // from this layout manager, so it depends on the list being vertical and not reversed.
            linearLayoutManager = LinearLayoutManager(
                requireContext(),
                LinearLayoutManager.VERTICAL,
                false
            )
            recyclerView.layoutManager = linearLayoutManager

            // A new empty list is made each time the view is created, so rows from a previous view
            // are not kept.
            challengesList = mutableListOf()

            noChallengesText = requireView().findViewById(R.id.txtNoChallenges)
            shimmerFrameLayout = requireView().findViewById(R.id.shimmer_layout)
            shimmerContainer = requireView().findViewById(R.id.constShimmer)
            refreshLayout = requireView().findViewById(R.id.refreshChallenges)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        try {

            initViews()

            // If this check fails, no request is sent and the list stays empty until a refresh or
            // a visibility change.
            if (isOnline(requireContext()) && AuthHelper(requireContext()).isSignedIn()) {
                //get challenges
                getChallenges(currentPage, false)
            }

            // Load more challenges on scroll.
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // Only a finger drag arms the next page load, so scrolls caused by layout or
                    // adapter updates do not request pages.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        isUserScrolling = true
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    try {
                        // childCount is the number of rows attached on screen, and itemCount is
                        // the adapter total. Before any adapter is set, both are 0.
                        visibleItemCount = linearLayoutManager.childCount
                        totalItemCount = linearLayoutManager.itemCount
                        // This returns -1 (NO_POSITION) when there are no rows. With no adapter
                        // the check becomes -1 + 0 against 0, which never matches, so an empty
                        // list starts no load.
                        pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition()

                        if (isOnline(requireContext())) {
                            // This checks that the last item is on screen. For example, first
                            // visible 15 plus 5 on screen equals a total of 20. Clearing the flag
                            // means one drag loads at most one page, and no page is asked for
                            // while another request is still spinning.
                            if (isUserScrolling && (pastVisibleItems + visibleItemCount == totalItemCount) && !isLastPage && !refreshLayout.isRefreshing) {
                                isUserScrolling = false
                                // The field is raised before the request so that the page argument
                                // and the field agree. onFailure compares the two when it rolls
                                // the field back.
                                currentPage += 1
                                getChallenges(currentPage, false)
                            }
                        } else if (isUserScrolling) {
                            // One message per drag, not one per scroll callback.
                            isUserScrolling = false
                            val context = requireContext()
                            val message = resources.getString(R.string.txtNoInternet)
                            try {
                                FancyToast.makeText(context, message, 0, 3, false).show()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })

            // Pulling to refresh resets the paging state and reloads from page 1. When offline it
            // must stop the spinner itself, because no callback will arrive to clear it.
            refreshLayout.setOnRefreshListener {
                try {
                    if (isOnline(requireContext())) {
                        isLastPage = false
                        currentPage = 1
                        getChallenges(currentPage, true)
                    } else {
                        refreshLayout.setRefreshing(false)
                        val context = requireContext()
                        val message = resources.getString(R.string.txtNoInternet)
                        try {
                            FancyToast.makeText(context, message, 0, 3, false).show()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * super is called only when the hint actually changes. A reload still happens every time the
     * fragment becomes visible while the user is signed in. If the fragment is not attached,
     * requireContext throws and the catch absorbs it.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if (userVisibleHint != isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser)
        }
        if (isVisibleToUser) {
            try {
                if (AuthHelper(requireContext()).isSignedIn()) {
                    refreshChallenges()
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    // Reloads the list from the first page, or shows a no-internet toast when offline.
    fun refreshChallenges() {
        try {
            if (isOnline(requireContext())) {
                currentPage = 1
                isLastPage = false
                getChallenges(1, true)
            } else {
                val context = requireContext()
                val message = resources.getString(R.string.txtNoInternet)
                try {
                    FancyToast.makeText(context, message, 0, 3, false).show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The parameter currentPage hides the field of the same name. The callbacks read the parameter
     * as the page this request was for, and onFailure reads the field through the qualified this.
     */
    fun getChallenges(currentPage: Int, isRefreshing: Boolean) {

        try {

            // Show refresh swipe refresh layout.
            refreshLayout.isRefreshing = true

            //set api secret key
            val jsonObject = JSONObject()
            jsonObject.put("ApiSecret", ApiConstants.apiSecret)

            //set user id
            val prefs = requireContext().getSharedPreferences("StepUp", Context.MODE_PRIVATE)
            // The value stays "" when the key is missing. The catch also keeps "" if getString
            // throws, for example with a ClassCastException when the stored value is not a String.
            var id: String? = ""
            try {
                id = prefs.getString("userid", "")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            jsonObject.put("UserId", id)

            //set Device Token
            val prefs1 =
                requireContext().getSharedPreferences("StepUp", Context.MODE_PRIVATE)
            var deviceToken: String? = ""
            try {
                deviceToken = prefs1.getString("device_token", "")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            jsonObject.put("DeviceToken", deviceToken)

            //set Type
            jsonObject.put("Type", "Upcoming")

            //set Page
            jsonObject.put("Page", currentPage)

            val apiService = ApiClient.apiService
            // The JSONObject is turned into a string and parsed again to build the Gson JsonObject
            // that the API method takes.
            val call = apiService.getChallenges(JsonParser().parse(jsonObject.toString()) as JsonObject)
            call!!.enqueue(object : Callback<ChallengesList?> {
                override fun onResponse(call: Call<ChallengesList?>, response: Response<ChallengesList?>) {
                    try {

                        // The spinner is turned off before the body is read, so it stops even if
                        // reading the body throws. In that case paging state is left unchanged.
                        refreshLayout.isRefreshing = false

                        // A null body, as with an HTTP error, makes the !! throw. The catch below
                        // absorbs it, and the list is left as it was.
                        if (response.body()!!.status == 1) {
                            //response success
                            if (isRefreshing || currentPage == 1) {
                                // The list is cleared on refresh and for page 1, so scroll loads
                                // append to what is already shown and two page-1 answers do not
                                // show the same items twice.
                                challengesList.clear()
                            }

                            //success
                            if (response.body()!!.info.size == 0) {
                                // No recycle list data
                                if (currentPage == 1) {
                                    // These steps apply only to an empty page 1. An empty later
                                    // page keeps the rows already shown and only marks the end of
                                    // the list.
                                    recyclerView.setVisibility(View.GONE)
                                    shimmerFrameLayout.stopShimmer()
                                    shimmerFrameLayout.hideShimmer()
                                    shimmerFrameLayout.setVisibility(View.GONE)
                                    shimmerContainer.setVisibility(View.GONE)
                                    noChallengesText.setVisibility(View.VISIBLE)
                                }
                                // After this, scrolling requests no more pages until a refresh
                                // resets the flag.
                                isLastPage = true
                            } else {
                                recyclerView.setVisibility(View.VISIBLE)
                                shimmerFrameLayout.stopShimmer()
                                shimmerFrameLayout.hideShimmer()
                                shimmerFrameLayout.setVisibility(View.GONE)
                                shimmerContainer.setVisibility(View.GONE)
                                noChallengesText.setVisibility(View.GONE)
                                // New rows are added after the existing ones. For page 1 or a
                                // refresh, the list was cleared just before.
                                for (mList in response.body()!!.info) {
                                    challengesList.add(mList)
                                }

                                //first time set adapter
                                if (currentPage == 1) {
                                    // A new adapter is built for page 1, including after every
                                    // refresh, and it wraps the same challengesList object.
                                    upcomingChallengesAdapter =
                                        ChallengesAdapter(requireContext(), challengesList)
                                    recyclerView.setAdapter(upcomingChallengesAdapter)
                                } else {
                                    // Later pages only change the list the current adapter already
                                    // holds, so a full redraw notice is enough.
                                    upcomingChallengesAdapter.notifyDataSetChanged()
                                }
                            }


                        } else {
                            // Any status other than 1 hides the list, shows the empty text and
                            // ends paging, whatever the page number.
                            recyclerView.setVisibility(View.GONE)
                            shimmerFrameLayout.stopShimmer()
                            shimmerFrameLayout.hideShimmer()
                            shimmerFrameLayout.setVisibility(View.GONE)
                            shimmerContainer.setVisibility(View.GONE)
                            noChallengesText.setVisibility(View.VISIBLE)
                            isLastPage = true

                            if (response.body()!!.status == 2) {
                                //invalid user detail. sign out.
                                AuthHelper(requireContext()).signOut(1)
                                val context = requireContext()
                                val msg = response.body()!!.msg
                                try {
                                    FancyToast.makeText(context, msg, 0, 3, false).show()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                                //show sign in sheet
                                (activity as MainActivity).showSignInSheet()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // The callback does not clear challengesList, so the rows already shown stay
                // visible after a failure.
                override fun onFailure(call: Call<ChallengesList?>, t: Throwable) {
                    try {
                        refreshLayout.isRefreshing = false
                        // The page that failed is asked for again on the next scroll.
                        if (this@ChallengeUpcomingFragment.currentPage == currentPage) {
                            // For example, a scroll raises the field to 3 and that request fails,
                            // so the field drops back to 2 and the next drag asks for page 3
                            // again. If a refresh has set the field to 1 in the meantime, the
                            // values differ and the field is left alone.
                            this@ChallengeUpcomingFragment.currentPage = currentPage - 1
                        }
                        FancyToast.makeText(requireContext(), "something went wrong. please try again.", 0, 3, false).show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns true only when there is an active network that is both available and connected. Any
     * exception counts as offline.
     */
    private fun isOnline(c: Context): Boolean {
        return try {
            val connectivityManager = c.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            connectivityManager.activeNetworkInfo != null &&
                connectivityManager.activeNetworkInfo!!.isAvailable &&
                connectivityManager.activeNetworkInfo!!.isConnected
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

}
