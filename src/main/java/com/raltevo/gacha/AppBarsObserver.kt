/*
 * Chooses which of four main content frames is shown, and whether the toolbar is shown, whenever
 * the activity's fragment back stack changes. start registers a back stack listener and stop
 * removes it, so the two calls should be paired. On each change the listener finds the current
 * fragment and picks a layout from the screen interface that fragment implements. start does not
 * apply a layout by itself, so nothing changes until the next back stack change.
 */
package com.raltevo.gacha

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.meldavik.android.common.extension.gone
import com.meldavik.android.common.extension.invisible
import com.meldavik.android.common.extension.visible
import gacha.common.core.util.App
import gacha.common.presentation.navigation.v2.FullScreen
import gacha.common.presentation.navigation.v2.ScreenWithBottomBar
import gacha.common.presentation.navigation.v2.ScreenWithTopAndBottomBars
import gacha.common.presentation.navigation.v2.ScreenWithTopBar

/**
 * Updates the visibility of the app bars and frames when the fragment back stack changes.
 */
@Suppress("unused", "MemberVisibilityCanBePrivate")
class AppBarsObserver(
    private val activity: FragmentActivity
) {

    private val fragmentListener = object : FragmentManager.OnBackStackChangedListener {
        override fun onBackStackChanged() {
            notifyFragmentStackChanged()
        }
    }

    private fun notifyFragmentStackChanged() {
        with(activity.supportFragmentManager) {

            // The fragment at index backStackEntryCount is taken as the current screen. With 2
            // entries and 4 fragments it reads fragments[2]. A count at or past the list size
            // gives null, and the bars stay as they are.
            val fragment = if (backStackEntryCount < 0 || backStackEntryCount >= fragments.size) {
                null
            } else {
                fragments[backStackEntryCount]
            }

            fragment?.let {
                // The checks run in order, so a fragment that implements several of these
                // interfaces gets the first match. A fragment that implements none of them changes
                // nothing.
                when (it) {
                    is ScreenWithTopAndBottomBars -> showTopAndBottomBars()
                    is ScreenWithTopBar -> showTopBarOnly()
                    is ScreenWithBottomBar -> showBottomBarOnly()
                    is FullScreen -> showFullScreen()
                }
            }

        }
    }

    /**
     * Start monitoring for changes to the fragment stack.
     */
    fun start() {
        activity
            .supportFragmentManager
            .addOnBackStackChangedListener(fragmentListener)
    }

    /**
     * Stop monitoring for changes to the fragment stack.
     */
    fun stop() {
        activity
            .supportFragmentManager
            .removeOnBackStackChangedListener(fragmentListener)
    }

    /**
     * Each show method makes exactly one frame visible and the other three invisible, so those
     * three keep their space in the layout. It then sets the toolbar to gone or visible.
     */
    private fun showFullScreen() {
        activity.findViewById<View>(App.mainFrameWithBottomBar).invisible()
        activity.findViewById<View>(App.mainFrameWithTopBar).invisible()
        activity.findViewById<View>(App.mainFrameWithBars).invisible()
        activity.findViewById<View>(App.mainFrameFull).visible()

        activity.findViewById<View>(App.toolbar).gone()
    }

    private fun showBottomBarOnly() {
        activity.findViewById<View>(App.mainFrameWithBottomBar).visible()
        activity.findViewById<View>(App.mainFrameWithTopBar).invisible()
        activity.findViewById<View>(App.mainFrameWithBars).invisible()
        activity.findViewById<View>(App.mainFrameFull).invisible()

        activity.findViewById<View>(App.toolbar).gone()
    }

    private fun showTopBarOnly() {
        activity.findViewById<View>(App.mainFrameWithTopBar).visible()
        activity.findViewById<View>(App.mainFrameWithBottomBar).invisible()
        activity.findViewById<View>(App.mainFrameWithBars).invisible()
        activity.findViewById<View>(App.mainFrameFull).invisible()

        activity.findViewById<View>(App.toolbar).visible()
    }

    private fun showTopAndBottomBars() {
        activity.findViewById<View>(App.mainFrameWithTopBar).invisible()
        activity.findViewById<View>(App.mainFrameWithBottomBar).invisible()
        activity.findViewById<View>(App.mainFrameWithBars).visible()
        activity.findViewById<View>(App.mainFrameFull).invisible()

        activity.findViewById<View>(App.toolbar).visible()
    }

}
