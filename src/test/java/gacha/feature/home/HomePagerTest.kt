package gacha.feature.home

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.app.events.NewsEventsPopupDialog
import com.app.events.events.EventsFragment
import com.cunoraz.gifview.library.GifView
import com.raltevo.gacha.core.tapjoy.GachaTapJoy
import gacha.common.data.DataManager
import gacha.feature.home.VideoAds.VideoAdsManagerState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = HomeTestApplication::class)
class HomePagerTest {

    @Before
    fun setUp() = HomeTestApp.start()

    /** H1: the pager opens on the middle page; the arrows step through the three pages and hide at the ends. */
    @Test
    fun arrowsStepThroughTheThreePages() {
        val activity = HomeTestApp.show(HomeViewPagerFragment.newInstance())
        val pager = activity.findViewById<ViewPager2>(R.id.viewPager)
        val left = activity.findViewById<View>(R.id.left_nav)
        val right = activity.findViewById<View>(R.id.right_nav)
        HomeTestApp.idleUntil { left.visibility == View.VISIBLE }
        assertEquals(1, pager.currentItem)
        assertEquals(View.VISIBLE, right.visibility)

        left.performClick()
        HomeTestApp.idleUntil { activity.findViewById<View>(R.id.imageMascotPopup) != null }
        assertEquals(0, pager.currentItem)
        assertEquals(View.GONE, left.visibility)

        right.performClick()
        right.performClick()
        HomeTestApp.idleUntil { pager.currentItem == 2 }
        assertEquals(View.GONE, right.visibility)
        assertEquals(View.VISIBLE, left.visibility)
        right.performClick()
        assertEquals(2, pager.currentItem)
    }

    /** H3: the TV mascot opens the news and events popup on the events list; back does not close it. */
    @Test
    fun mascotOpensTheNewsAndEventsPopup() {
        val activity = HomeTestApp.show(HomeTvEmptyFragment.newInstance())
        val mascot = activity.findViewById<GifView>(R.id.imageMascotPopup)
        assertEquals(R.drawable.ic_mascot_tv, mascot.gifResource)

        mascot.performClick()
        HomeTestApp.idleUntil { activity.supportFragmentManager.findFragmentByTag("NewsEventsPopup") != null }
        val popup = activity.supportFragmentManager.findFragmentByTag("NewsEventsPopup") as NewsEventsPopupDialog
        HomeTestApp.idleUntil { popup.view != null }
        assertFalse(popup.isCancelable)
        assertTrue(popup.childFragmentManager.findFragmentById(com.app.events.R.id.newsEventsContainer) is EventsFragment)
        assertTrue(popup.requireView().findViewById<View>(com.app.events.R.id.tvTabEvents).isSelected)
    }

    /** A video dismissed before its end earns nothing: the next video is offered at once. */
    @Test
    fun aVideoDismissedEarlyEarnsNothing() {
        val vm = HomeEmptyViewModel(KoinJavaComponent.get(DataManager::class.java), GachaTapJoy())
        vm.didWatchAd()
        assertEquals(VideoAdsManagerState.videoAdAvailable, vm.videoAdsManager.state.value)
        assertNull(vm.toggleLoading.value)
    }
}
