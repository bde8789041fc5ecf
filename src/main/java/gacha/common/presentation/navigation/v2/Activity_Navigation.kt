/*
 * Lets an activity navigate to a GachaScreen and lays out its containers for the fragment being
 * shown. updateFrames maps the fragment's marker interface to one of four layouts; each layout
 * makes exactly one of four frame views visible, sets the other three invisible, and shows or
 * hides the toolbar.
 */
package gacha.common.presentation.navigation.v2

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.meldavik.android.common.extension.gone
import com.meldavik.android.common.extension.invisible
import com.meldavik.android.common.extension.visible
import gacha.common.core.util.App
import gacha.common.presentation.navigation.GachaScreen

/**
 * Forwards to the two-argument navigateTo with this activity.
 */
fun FragmentActivity.navigateTo(screen: GachaScreen) {
    navigateTo(
        screen = screen,
        activity = this
    )
}

fun FragmentActivity.updateFrames(fragment: Fragment) {
    // The first matching branch wins, so a fragment with several markers gets the earliest; a
    // fragment with none leaves the views as they are.
    when(fragment) {
        is ScreenWithTopAndBottomBars -> showTopAndBottomBars(this)
        is ScreenWithTopBar -> showTopBarOnly(this)
        is ScreenWithBottomBar -> showBottomBarOnly(this)
        is FullScreen -> showFullScreen(this)
    }
}

private fun showFullScreen(activity: FragmentActivity) {
    activity.findViewById<View>(App.mainFrameWithBottomBar).invisible()
    activity.findViewById<View>(App.mainFrameWithTopBar).invisible()
    activity.findViewById<View>(App.mainFrameWithBars).invisible()
    activity.findViewById<View>(App.mainFrameFull).visible()
    // Only the full-screen and bottom-bar-only layouts hide the toolbar.
    activity.findViewById<View>(App.toolbar).gone()
}

private fun showBottomBarOnly(activity: FragmentActivity) {
    activity.findViewById<View>(App.mainFrameWithBottomBar).visible()
    activity.findViewById<View>(App.mainFrameWithTopBar).invisible()
    activity.findViewById<View>(App.mainFrameWithBars).invisible()
    activity.findViewById<View>(App.mainFrameFull).invisible()
    activity.findViewById<View>(App.toolbar).gone()
}

private fun showTopBarOnly(activity: FragmentActivity) {
    activity.findViewById<View>(App.mainFrameWithTopBar).visible()
    activity.findViewById<View>(App.mainFrameWithBottomBar).invisible()
    activity.findViewById<View>(App.mainFrameWithBars).invisible()
    activity.findViewById<View>(App.mainFrameFull).invisible()
    activity.findViewById<View>(App.toolbar).visible()
}

private fun showTopAndBottomBars(activity: FragmentActivity) {
    activity.findViewById<View>(App.mainFrameWithTopBar).invisible()
    activity.findViewById<View>(App.mainFrameWithBottomBar).invisible()
    activity.findViewById<View>(App.mainFrameWithBars).visible()
    activity.findViewById<View>(App.mainFrameFull).invisible()
    activity.findViewById<View>(App.toolbar).visible()
}
