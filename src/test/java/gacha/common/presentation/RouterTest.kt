/*
 * Checks that GachaRouter puts each screen in the frame that its fragment's marker interface asks
 * for, and names the back-stack entry after the screen class. The test swaps in a screen factory
 * that maps screens to marker fragments, points the App frame ids at five plain frames, and makes
 * Rx run synchronously so that each navigation has finished once the main looper idles. The @After
 * step resets Rx and the factory, so later tests see the real ones.
 */
package gacha.common.presentation

import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import gacha.common.core.util.App
import gacha.common.presentation.navigation.GachaScreen
import gacha.common.presentation.navigation.LoginScreen
import gacha.common.presentation.navigation.ProfileScreen
import gacha.common.presentation.navigation.SettingsScreen
import gacha.common.presentation.navigation.v2.FullScreen
import gacha.common.presentation.navigation.v2.GachaRouter
import com.raltevo.gacha.core.screensFactory.screenFactory
import gacha.common.presentation.navigation.v2.ScreenWithTopAndBottomBars
import gacha.common.presentation.navigation.v2.ScreenWithTopBar
import gacha.common.presentation.navigation.v2.navigateTo
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Empty fragments whose only role is the marker interface each one carries.
 */
class TopBarFrag : Fragment(), ScreenWithTopBar
class BarsFrag : Fragment(), ScreenWithTopAndBottomBars
class FullFrag : Fragment(), FullScreen

@RunWith(RobolectricTestRunner::class)
class RouterTest {

    @After
    fun resetSchedulers() {
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
        GachaScreen.screensFactory = ::screenFactory
    }

    @Test
    fun eachScreenGoesToTheFrameItsMarkerNamesUnderItsScreenName() {
        // Trampoline runs Rx work on the calling thread, so each navigateTo finishes during the
        // idle that follows it.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setComputationSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Frame 0 becomes the toolbar, and frames 1 to 4 become the four screen frames assigned
        // below.
        val views = List(5) { FrameLayout(activity).apply { id = View.generateViewId() } }
        activity.setContentView(LinearLayout(activity).apply { views.forEach { addView(it) } })
        App.toolbar = views[0].id
        App.mainFrameWithTopBar = views[1].id
        App.mainFrameWithBottomBar = views[2].id
        App.mainFrameWithBars = views[3].id
        App.mainFrameFull = views[4].id
        GachaScreen.screensFactory = {
            when (it) {
                is ProfileScreen -> TopBarFrag()
                is SettingsScreen -> BarsFrag()
                else -> FullFrag()
            }
        }
        GachaRouter.start()

        val shown = mutableListOf<String>()
        for (screen in listOf(ProfileScreen(), SettingsScreen(), LoginScreen())) {
            activity.navigateTo(screen)
            shadowOf(Looper.getMainLooper()).idle()
            val fm = activity.supportFragmentManager
            val top = fm.fragments.last()
            // Exactly one screen frame is expected to be visible; single fails if none is or if
            // more are.
            val visible = views.drop(1).single { it.visibility == View.VISIBLE }
            // top.id is the id of the container the fragment was added to, so the two indexes
            // match only when the fragment sits in the visible frame. Frame 2, the bottom-bar
            // frame, is not expected for any of these screens.
            shown += "${fm.getBackStackEntryAt(fm.backStackEntryCount - 1).name} ${top.javaClass.simpleName} " +
                "frame ${views.indexOf(visible)} in ${views.indexOfFirst { it.id == top.id }} toolbar ${views[0].visibility}"
        }
        assertEquals(
            listOf(
                "ProfileScreen TopBarFrag frame 1 in 1 toolbar ${View.VISIBLE}",
                "SettingsScreen BarsFrag frame 3 in 3 toolbar ${View.VISIBLE}",
                "LoginScreen FullFrag frame 4 in 4 toolbar ${View.GONE}"
            ),
            shown
        )
    }
}
