/*
 * Robolectric tests of the home pager's arrow navigation and of the early-dismissal path of video
 * ads, each run after HomeTestApp.start. The pager test shows HomeViewPagerFragment alone in a
 * plain themed activity and follows currentItem and the visibility of the arrows. The ad test
 * builds HomeEmptyViewModel directly, with the DataManager from Koin and a new GachaTapJoy, and
 * shows no view.
 */
package gacha.feature.home

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.raltevo.gacha.core.tapjoy.GachaTapJoy
import gacha.common.data.DataManager
import gacha.feature.home.VideoAds.VideoAdsManagerState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.After
import gacha.common.presentation.TestApp
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomePagerTest {

    @After
    fun finishActivities() = TestApp.finish()

    @Before
    fun setUp() = HomeTestApp.start()

    /** H1: the pager opens on the middle page; the arrows step through the three pages and hide at the ends. */
    @Test
    fun arrowsStepThroughTheThreePages() {
        val activity = HomeTestApp.show(HomeViewPagerFragment.newInstance())
        val pager = activity.findViewById<ViewPager2>(R.id.viewPager)
        val left = activity.findViewById<View>(R.id.left_nav)
        val right = activity.findViewById<View>(R.id.right_nav)
        // Waiting for the left arrow means the pager has settled on its starting page, index 1 of
        // the range 0 to 2.
        HomeTestApp.idleUntil { left.visibility == View.VISIBLE }
        assertEquals(1, pager.currentItem)
        assertEquals(View.VISIBLE, right.visibility)

        left.performClick()
        // The mascot popup lives on page 0, so its view appearing shows that the first page was
        // built.
        HomeTestApp.idleUntil { activity.findViewById<View>(R.id.imageMascotPopup) != null }
        assertEquals(0, pager.currentItem)
        assertEquals(View.GONE, left.visibility)

        right.performClick()
        right.performClick()
        HomeTestApp.idleUntil { pager.currentItem == 2 }
        assertEquals(View.GONE, right.visibility)
        assertEquals(View.VISIBLE, left.visibility)
        // performClick still runs the click listener on a GONE view, so this checks that the pager
        // stays at 2 without relying on the arrow being hidden.
        right.performClick()
        assertEquals(2, pager.currentItem)
    }

    /** A video dismissed before its end earns nothing: the next video is offered at once. */
    @Test
    fun aVideoDismissedEarlyEarnsNothing() {
        val vm = HomeEmptyViewModel(KoinJavaComponent.get(DataManager::class.java), GachaTapJoy())
        // didWatchAd must leave toggleLoading null, while didWatchEnoughAd in HomeServerTest is
        // the call that claims a reward.
        vm.didWatchAd()
        assertEquals(VideoAdsManagerState.videoAdAvailable, vm.videoAdsManager.state.value)
        assertNull(vm.toggleLoading.value)
    }
}
