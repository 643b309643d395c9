/*
 * Shows a three-tab challenges pager under an image slider that advances by itself. onViewCreated
 * binds the views, builds the tabs and keeps tabs and pager in step both ways, and, when the
 * device is online and the user is signed in, calls loadSliders. A successful slider response sets
 * the slider adapter and starts swipeTimer, whose ticks post AutoScrollRunnable through a Handler;
 * the runnable and the slider's page listener share currentPage and count. A status-2 response
 * signs the user out and opens the sign-in sheet, onDestroyView cancels the timer, and
 * setUserVisibleHint refreshes the child page that selectedTab points at.
 */
package app.challenges.ui

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import app.challenges.adapter.ChallengesPagerAdapter
import app.challenges.adapter.SliderPagerAdapter
import app.api.ApiClient
import app.util.ApiConstants
import app.util.AuthHelper
import com.google.android.material.tabs.TabLayout
import com.shashank.sony.fancytoastlib.FancyToast
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.elverel.stepcount.R
import com.elverel.stepcount.activitys.MainActivity
import com.elverel.stepcount.custom.dotindicator.DotsIndicator
import com.elverel.stepcount.model.SliderList
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Timer
import java.util.TimerTask

class ChallengesFragment : Fragment() {

    lateinit var tabLayout: TabLayout
    lateinit var challengesViewPager: ViewPager

    lateinit var vpAdapter: ChallengesPagerAdapter

    lateinit var viewPager: ViewPager
    lateinit var dotsIndicator: DotsIndicator

    /**
     * Next slide index for AutoScrollRunnable; the slider's page listener also overwrites it.
     */
    @JvmField var currentPage = 0
    /**
     * Number of slides from the last successful response; stays 0 when none were loaded.
     */
    @JvmField var count = 0

    // Info About Challenges

    lateinit var btnChallengesInfo: ImageView

    companion object {
        const val defaultTab = 0
    }

    /**
     * Follows challengesViewPager's selected page: 0 upcoming, 1 live, 2 completed; read in
     * setUserVisibleHint.
     */
    private var selectedTab = defaultTab

    /** Turns the slides; cancelled when the view goes, and each new view starts its own. */
    private var swipeTimer: Timer? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_challenges, container, false)
    }

    /**
     * Must run before setupTabs and loadSliders, since both use these lateinit fields; an
     * exception here is only printed.
     */
    private fun bindViews() {
        try {
            tabLayout = requireView().findViewById(R.id.tabLayout)
            challengesViewPager = requireView().findViewById(R.id.challengesViewPager)

            viewPager = requireView().findViewById(R.id.challengesItemViewPager)
            dotsIndicator = requireView().findViewById(R.id.dots_indicator)

            btnChallengesInfo = requireView().findViewById(R.id.btnChallengesInfo)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the request body from ApiSecret plus UserId and DeviceToken from the "StepUp"
     * preferences. A missing key gives "" by default, and a failed read is also replaced by "".
     */
    private fun loadSliders() {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("ApiSecret", ApiConstants.apiSecret)

            val sharedPrefs = requireContext().getSharedPreferences(
                "StepUp",
                Context.MODE_PRIVATE
            )
            var userId = try {
                sharedPrefs.getString("userid", "")
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                ""
            }
            jsonObject.put("UserId", userId)

            // Get device token
            val sp = requireContext().getSharedPreferences(
                "StepUp",
                Context.MODE_PRIVATE
            )
            var deviceToken = try {
                sp.getString("device_token", "")
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                ""
            }
            jsonObject.put("DeviceToken", deviceToken)

            val apiService = ApiClient.apiService
            // The org.json body is turned into text and parsed again, giving the Gson JsonObject
            // that getSliderList takes.
            val call = apiService.getSliderList(JsonParser().parse(jsonObject.toString()) as JsonObject)
            call!!.enqueue(object : Callback<SliderList> {
                override fun onResponse(
                    call: Call<SliderList>,
                    response: Response<SliderList>
                ) {
                    try {
                        // Only status 1 fills the slider and only status 2 signs out; any other
                        // status, or a null body (which throws and is caught below), changes
                        // nothing.
                        if (response.body()!!.status == 1) {
                            // An empty list returns before any adapter or timer is set, so count
                            // stays 0 and the runnable never runs.
                            if (response.body()!!.info.size == 0) {
                                return
                            }
                            viewPager.adapter = SliderPagerAdapter(
                                requireContext(),
                                response.body()!!.info
                            )

                            // Keeps every slide page alive at once; with 5 slides the limit
                            // becomes 5.
                            viewPager.offscreenPageLimit = response.body()!!.info.size
                            dotsIndicator.setViewPager(viewPager)
                            // Restarts rotation at the first slide for the new adapter.
                            currentPage = 0
                            count = response.body()!!.info.size
                            try {
                                // The handler uses the looper of the thread running onResponse.
                                // TimerTask.run executes on the Timer's own thread, so it only
                                // posts autoScroll, and the pager is moved on the handler's
                                // thread. The first post is immediate, then one every 1500 ms.
                                val handler = Handler(Looper.myLooper()!!)
                                val autoScroll: Runnable = AutoScrollRunnable()
                                swipeTimer = Timer()
                                swipeTimer!!.schedule(object : TimerTask() {
                                    override fun run() {
                                        handler.post(autoScroll)
                                    }
                                }, 0, 1500)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else if (response.body()!!.status == 2) {
                            // Signs out first, then shows the server's message, then asks
                            // MainActivity for the sign-in sheet; a host that is not a
                            // MainActivity makes the cast throw, which the outer catch prints.
                            AuthHelper(requireContext()).signOut(1)
                            val msg = response.body()!!.msg
                            try {
                                FancyToast.makeText(requireContext(), msg, 0, 3, false).show()
                            } catch (e: java.lang.Exception) {
                                e.printStackTrace()
                            }
                            (activity as MainActivity).showSignInSheet()
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }

                // A network failure leaves the slider empty and starts no timer.
                override fun onFailure(
                    call: Call<SliderList>,
                    t: Throwable
                ) {
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Tab order fixes the index meaning used by selectedTab and setUserVisibleHint: upcoming,
     * live, completed.
     */
    private fun setupTabs() {
        try {
            // Initialize Tabs
            tabLayout.addTab(tabLayout.newTab().setText(requireContext().getString(R.string.txtUpcoming)))
            tabLayout.addTab(tabLayout.newTab().setText(requireContext().getString(R.string.txtLive)))
            tabLayout.addTab(tabLayout.newTab().setText(requireContext().getString(R.string.txtCompleted)))
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL)

            // Page count comes from tabCount, which is 3 after the addTab calls above.
            vpAdapter = ChallengesPagerAdapter(
                childFragmentManager,
                FragmentStatePagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT,
                tabLayout.tabCount
            )

            challengesViewPager.adapter = vpAdapter
            // With three pages this keeps all three child fragments created, so switching tabs
            // does not recreate them.
            challengesViewPager.offscreenPageLimit = 3
            // Implement Callbacks
            tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    val position = tab!!.position
                    // Tab index maps straight to the pager item; an index above 2 moves nothing.
                    when (position) {
                        0 -> {
                            challengesViewPager.currentItem = 0
                        }
                        1 -> {
                            challengesViewPager.currentItem = 1
                        }
                        2 -> {
                            challengesViewPager.currentItem = 2
                        }
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {}
                override fun onTabReselected(tab: TabLayout.Tab?) {}
            })
            // Pager swipes move the tab indicator, the reverse of the tab listener above.
            challengesViewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        try {
            bindViews()
            setupTabs()

            var isOnline = false
            try {
                val cm = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
                // No active network gives null and counts as offline; otherwise it must be both
                // available and connected.
                isOnline = activeNetwork?.isAvailable == true && activeNetwork.isConnected
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Offline or signed out, no slider request is made, so the slider stays empty and no
            // timer starts.
            if(isOnline && AuthHelper(requireContext()).isSignedIn()) {
                loadSliders()
            }

            // Setup Info Buttons

            btnChallengesInfo.setOnClickListener(ChallengesInfoClickListener(this))

            viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                override fun onPageScrollStateChanged(position: Int) {}

                // Hand swipes and moves made by the runnable both land here, so the next tick
                // continues from the slide on screen.
                override fun onPageSelected(position: Int) {
                    currentPage = position
                }
            })

            challengesViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                override fun onPageScrollStateChanged(position: Int) {}

                override fun onPageSelected(position: Int) {
                    selectedTab = position
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroyView() {
        // Stops further ticks before the view goes; the next view starts a new timer in
        // loadSliders.
        swipeTimer?.cancel()
        super.onDestroyView()
    }

    // Autoscroll for image slides
    private inner class AutoScrollRunnable : Runnable {
        override fun run() {
            // Wraps to the first slide once the index reaches count; with 3 slides, index 3
            // becomes 0.
            if (currentPage == count) {
                currentPage = 0
            }
            // Passes the current index and then advances it, with a smooth scroll.
            viewPager.setCurrentItem(currentPage++, true)
        }
    }

    /**
     * On becoming visible and signed in, reloads the child page for selectedTab through that
     * class's instance: 0 upcoming, 1 live, any other value completed. Only the completed instance
     * is reached null-safely, and any exception is printed.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            try {
                if(AuthHelper(requireContext()).isSignedIn()) {
                    when (selectedTab) {
                        0 -> {
                            ChallengeUpcomingFragment.instance.refreshChallenges()
                        }
                        1 -> LiveChallengesFragment.instance.reloadChallenges()
                        else -> {
                            CompletedChallengesFragment.instance?.checkConnectionAndLoad()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
