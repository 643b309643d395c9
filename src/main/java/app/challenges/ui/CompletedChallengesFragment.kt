/*
 * Shows the signed-in user's completed challenges as a paged, pull-to-refresh list that is filled
 * from the challenges endpoint. onViewCreated binds the views through initViews, loads page 1 when
 * online and signed in, and installs the scroll and refresh listeners. The scroll listener, the
 * refresh listener and setMenuVisibility all end in fetchChallenges, either directly or through
 * checkConnectionAndLoad. These paths share page, canLoadMore and noMoreData, as well as the
 * spinner's isRefreshing flag, which also holds back scroll paging while a request is out. Each
 * response either adds rows to challengesList and the adapter, or hides the list behind the empty
 * text, and a status 2 answer also signs the user out.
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
import app.adapter.CompletedChallengesAdapter
import app.api.ApiClient
import app.util.AuthHelper
import app.util.ApiConstants
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.elverel.stepcount.R
import com.elverel.stepcount.activitys.MainActivity
import com.elverel.stepcount.model.ChallengesInfo
import com.elverel.stepcount.model.ChallengesList
import com.shashank.sony.fancytoastlib.FancyToast
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.ArrayList

class CompletedChallengesFragment: Fragment() {

    private lateinit var rvCompleteChallenges: RecyclerView
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var completeChallengesAdapter: CompletedChallengesAdapter
    /**
     * initViews builds this empty for each new view. A page-1 answer hands it to a new adapter,
     * and later pages add to it before notifying that adapter.
     */
    private lateinit var challengesList: MutableList<ChallengesInfo>
    private lateinit var txtNoChallenges: TextView
    private lateinit var shimmerFrameLayout: ShimmerFrameLayout
    private lateinit var constShimmer: ConstraintLayout
    /**
     * isRefreshing is true from the start of each request until its callback runs, and the scroll
     * listener will not ask for a page while it is set.
     */
    lateinit var refreshChallenges: SwipeRefreshLayout
    /**
     * These three are refreshed from the layout manager on every onScrolled call and are read only
     * by the end-of-list test.
     */
    private var firstVisibleItem = 0
    private var totalItemCount = 0
    private var visibleItemCount = 0

    /**
     * Only the start of a user drag sets this. It is cleared once a page is requested or the
     * offline toast is shown, so layout passes and other scroll callbacks cannot trigger paging on
     * their own.
     */
    private var canLoadMore = false
    /**
     * An empty page or any status other than 1 sets this, and after that the scroll listener stops
     * paging. Only checkConnectionAndLoad resets it.
     */
    private var noMoreData = false
    /**
     * Holds the last page number requested. The scroll listener pre-increments it,
     * checkConnectionAndLoad sets it back to 1, and onFailure may step it back by one.
     */
    private var page = 1

    companion object {
        /**
         * initViews assigns this to the latest fragment whose views it has bound.
         */
        var instance: CompletedChallengesFragment? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_completed_challenges, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        try {
            // This must run first, because fetchChallenges and both listeners read the lateinit
            // views it assigns. Reading an unassigned one would throw into the outer catch and
            // skip everything after it.
            initViews()

            // Online means an active network exists and is both available and connected. Any
            // exception, for example from requireContext, is treated as offline.
            val isConnected = try {
                val connMgr = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                connMgr.activeNetworkInfo != null && connMgr.activeNetworkInfo!!.isAvailable && connMgr.activeNetworkInfo!!.isConnected
            } catch (e: Exception) { e.printStackTrace(); false }

            if (isConnected) {
                // A signed-out user gets no request here. setMenuVisibility applies the same
                // sign-in test before it reloads.
                if (AuthHelper(requireContext()).isSignedIn()) {
                    fetchChallenges(page, false)
                }
            }

            rvCompleteChallenges.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // Only a drag arms paging. Fling and idle states leave canLoadMore unchanged.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        canLoadMore = true
                    }
                }
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    try {
                        firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition()
                        totalItemCount = linearLayoutManager.itemCount
                        visibleItemCount = linearLayoutManager.childCount

                        // The connection is checked on every scroll callback, so the offline toast
                        // can appear in the middle of a drag and not only when the drag starts.
                        val isOnline = try {
                            val connMgr = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                            connMgr.activeNetworkInfo != null && connMgr.activeNetworkInfo!!.isAvailable && connMgr.activeNetworkInfo!!.isConnected
                        } catch (e: Exception) { e.printStackTrace(); false }

                        if (isOnline) {
                            // Load the next page once the end of the list is reached
                            if (canLoadMore && firstVisibleItem + visibleItemCount == totalItemCount && !noMoreData && !refreshChallenges.isRefreshing) {
                                // Cleared before the request so that further onScrolled calls
                                // during the same drag send no duplicate request. For example,
                                // with first visible 7, 3 children and 10 items, 7 + 3 == 10 fires
                                // once. No page is asked for while another request is spinning.
                                canLoadMore = false
                                // ++page stores the new number before the request, so onFailure
                                // can compare the current page with the page that failed.
                                fetchChallenges(++page, false)
                            }
                        } else if (canLoadMore) {
                            // One message per drag, not one per scroll callback.
                            canLoadMore = false
                            FancyToast.makeText(requireContext(), resources.getString(R.string.txtNoInternet), 0, 3, false).show()
                        }
                    } catch (e: Exception) { e.printStackTrace() }
                }
            })

            refreshChallenges.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    // A pull restarts the list from page 1 through checkConnectionAndLoad.
                    checkConnectionAndLoad()
                }
            })

        } catch (e: Exception) { e.printStackTrace() }
    }

    private fun initViews() {
        try {
            // This is set before the view lookups, so instance is assigned even if a lookup
            // throws.
            instance = this
            rvCompleteChallenges = requireView().findViewById(R.id.rvCompleteChallenges)
            linearLayoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            rvCompleteChallenges.layoutManager = linearLayoutManager
            // The list is new for each view creation, so rows from an earlier view are not carried
            // over.
            challengesList = ArrayList()
            txtNoChallenges = requireView().findViewById(R.id.txtNoChallenges)
            shimmerFrameLayout = requireView().findViewById(R.id.shimmer_layout)
            constShimmer = requireView().findViewById(R.id.constShimmer)
            refreshChallenges = requireView().findViewById(R.id.refreshChallenges)
        } catch (e: Exception) { e.printStackTrace() }
    }

    /**
     * Resets page to 1 and clears noMoreData before reloading, so a list that earlier hit its end
     * can page again. isRefresh true makes a status 1 answer clear the old rows.
     */
    fun checkConnectionAndLoad() {
        try {
            val isConnected = try {
                val connMgr = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                connMgr.activeNetworkInfo != null && connMgr.activeNetworkInfo!!.isAvailable && connMgr.activeNetworkInfo!!.isConnected
            } catch (e: Exception) { e.printStackTrace(); false }

            if (isConnected) {
                page = 1
                noMoreData = false
                fetchChallenges(page, true)
            } else {
                FancyToast.makeText(requireContext(), resources.getString(R.string.txtNoInternet), 0, 3, false).show()
            }
        } catch (e: Exception) { e.printStackTrace() }
    }

    /**
     * Sends one page request. pageNo 1 rebuilds the adapter, and later pages append to
     * challengesList. The refresh spinner is cleared when the answer or the failure arrives.
     */
    private fun fetchChallenges(pageNo: Int, isRefresh: Boolean) {
        try {
            // The spinner is turned on before the request is built, and onResponse and onFailure
            // each turn it off.
            refreshChallenges.isRefreshing = true
            val requestObject = JSONObject()
            requestObject.put("ApiSecret", ApiConstants.apiSecret)

            val preferences = requireContext().getSharedPreferences("StepUp", Context.MODE_PRIVATE)
            // Both values come from the same preferences file. A read error falls back to the same
            // default that is used when the key is missing.
            val user = try { preferences.getString("userid", "") } catch (e: Exception) { e.printStackTrace(); "" }
            requestObject.put("UserId", user)

            val preferences1 = requireContext().getSharedPreferences("StepUp", Context.MODE_PRIVATE)
            val deviceKey = try { preferences1.getString("device_token", "") } catch (e: Exception) { e.printStackTrace(); "" }
            requestObject.put("DeviceToken", deviceKey)

            // Type is fixed to Completed for this screen, and Page carries pageNo, which starts at
            // 1.
            requestObject.put("Type", "Completed")
            requestObject.put("Page", pageNo)

            // getChallenges takes a Gson JsonObject, so the org.json request is written out as
            // text and then parsed by Gson.
            val responseCall: Call<ChallengesList> = ApiClient.apiService.getChallenges(JsonParser().parse(requestObject.toString()) as JsonObject)!!

            // Retrofit delivers these callbacks on the Android main thread, so they can change
            // views directly.
            responseCall.enqueue(object : Callback<ChallengesList> {
                override fun onResponse(call: Call<ChallengesList>, response: Response<ChallengesList>) {
                    try {
                        // The spinner is stopped before body() is read, so it stops on every
                        // status and even when a null body makes the !! below throw.
                        refreshChallenges.isRefreshing = false
                        // Status 1 carries rows, status 2 leads to sign-out, and every other
                        // status is shown as an empty list.
                        if (response.body()!!.status == 1) {
                            // The list is cleared only after a status 1 response, so any other
                            // status leaves the current items in place. Page 1 always replaces the
                            // list, so two page-1 answers do not show the same items twice.
                            if (isRefresh || pageNo == 1) challengesList.clear()

                            // An empty page ends paging. Only an empty page 1 swaps the list for
                            // the empty text. For example, an empty page 3 leaves the rows from
                            // pages 1 and 2 on screen.
                            if (response.body()!!.info.size == 0) {
                                if (pageNo == 1) {
                                    rvCompleteChallenges.visibility = View.GONE
                                    shimmerFrameLayout.hideShimmer()
                                    shimmerFrameLayout.stopShimmer()
                                    shimmerFrameLayout.visibility = View.GONE
                                    constShimmer.visibility = View.GONE
                                    txtNoChallenges.visibility = View.VISIBLE
                                }
                                noMoreData = true
                                return
                            }
                            // Rows have arrived, so the list is shown and both the shimmer
                            // placeholder and the empty text are hidden.
                            rvCompleteChallenges.visibility = View.VISIBLE
                            shimmerFrameLayout.hideShimmer()
                            shimmerFrameLayout.stopShimmer()
                            shimmerFrameLayout.visibility = View.GONE
                            constShimmer.visibility = View.GONE
                            txtNoChallenges.visibility = View.GONE
                            for (item in response.body()!!.info) {
                                challengesList.add(item)
                            }
                            // Page 1 gets a new adapter. A later page can only notify because
                            // completeChallengesAdapter is lateinit and must already have been set
                            // by an earlier page-1 answer.
                            if (pageNo == 1) {
                                completeChallengesAdapter = CompletedChallengesAdapter(requireContext(), challengesList)
                                rvCompleteChallenges.adapter = completeChallengesAdapter
                            } else {
                                // notifyDataSetChanged rebinds every row, not only the ones just
                                // added.
                                completeChallengesAdapter.notifyDataSetChanged()
                            }
                        } else if (response.body()!!.status == 2) {
                            rvCompleteChallenges.visibility = View.GONE
                            shimmerFrameLayout.hideShimmer()
                            shimmerFrameLayout.stopShimmer()
                            shimmerFrameLayout.visibility = View.GONE
                            constShimmer.visibility = View.GONE
                            txtNoChallenges.visibility = View.VISIBLE
                            noMoreData = true
                            // Sign-out happens before the sign-in sheet is requested.
                            AuthHelper(requireContext()).signOut(1)
                            try {
                                FancyToast.makeText(requireContext(), response.body()!!.msg, 0, 3, false).show()
                            } catch (e: Exception) { e.printStackTrace() }
                            (activity as MainActivity).showSignInSheet()
                        } else {
                            // Any other status looks like an empty first page and also stops
                            // paging, but challengesList keeps its rows.
                            rvCompleteChallenges.visibility = View.GONE
                            shimmerFrameLayout.hideShimmer()
                            shimmerFrameLayout.stopShimmer()
                            shimmerFrameLayout.visibility = View.GONE
                            constShimmer.visibility = View.GONE
                            txtNoChallenges.visibility = View.VISIBLE
                            noMoreData = true
                        }
                    } catch (e: Exception) { e.printStackTrace() }
                }

                // The page is rolled back only if no later request has moved it. If page 3 fails
                // while page is still 3, page becomes 2 and the next scroll asks for 3 again. A
                // failed page 1 gives 0, and ++page then asks for 1. After a refresh has reset
                // page to 1, a late page-3 failure changes nothing.
                override fun onFailure(call: Call<ChallengesList>, t: Throwable) {
                    try {
                        refreshChallenges.isRefreshing = false
                        // The page that failed is asked for again on the next scroll.
                        if (page == pageNo) page = pageNo - 1
                        FancyToast.makeText(requireContext(), "something went wrong. please try again.", 0, 3, false).show()
                    } catch (e: Exception) { e.printStackTrace() }
                }
            })

        } catch (e: Exception) { e.printStackTrace() }
    }

    /**
     * Each call with true reloads from page 1 for a signed-in user, so the list is refreshed
     * whenever the fragment is shown again. If the fragment has no context yet, requireContext
     * throws and the catch skips the reload.
     */
    override fun setMenuVisibility(isVisibleToUser: Boolean) {
        super.setMenuVisibility(isVisibleToUser)
        if (isVisibleToUser) {
            try {
                if (AuthHelper(requireContext()).isSignedIn()) {
                    checkConnectionAndLoad()
                }
            } catch (e: Exception) { e.printStackTrace() }
        }
    }
}
