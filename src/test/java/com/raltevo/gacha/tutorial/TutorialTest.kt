/*
 * Starts the app from a reset, finds the tutorial fragment, and taps through its ViewPager2 page
 * by page. For each page it waits until the pager shows it and the page fragment has a view. Each
 * page is found by the tag FragmentStateAdapter gives it, f followed by the item id, which by
 * default is the position. The completed flag is already set when the tutorial appears, and a
 * second open finds no tutorial fragment.
 */
package com.raltevo.gacha.tutorial

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import com.raltevo.gacha.R
import gacha.common.presentation.TestApp
import gacha.common.presentation.TestApp.idleUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * J18: the tutorial MainActivity shows over the shop on the first visit: five pages advanced by
 * taps, the last tap closes it, and it is marked completed, so the next start shows none.
 */
@RunWith(RobolectricTestRunner::class)
class TutorialTest {

    @Before
    fun start() = TestApp.reset()

    @After
    fun finishActivities() = TestApp.finish()

    /**
     * Searches the activity's fragments and their direct children, which covers a tutorial nested
     * one level deep.
     */
    private fun FragmentActivity.tutorial() = supportFragmentManager.fragments
        .flatMap { it.childFragmentManager.fragments + it }.filterIsInstance<TutorialHomeFragment>().firstOrNull()

    @Test
    fun `J18 the tutorial shows five pages once, then is marked completed`() {
        assertFalse(TutorialPreferences.tutorialCompleted)
        val activity = TestApp.open()
        idleUntil { activity.tutorial()?.view != null }
        val tutorial = activity.tutorial()!!
        // The flag is already set as soon as the tutorial shows, before any page is tapped.
        assertTrue(TutorialPreferences.tutorialCompleted)
        val pager = tutorial.requireView().findViewById<ViewPager2>(R.id.viewPagerTutorial)
        for (page in 0 until 5) {
            idleUntil { pager.currentItem == page && tutorial.childFragmentManager.findFragmentByTag("f$page")?.view != null }
            val view = tutorial.childFragmentManager.findFragmentByTag("f$page")!!.requireView()
            if (page == 1) {
                val diamonds = activity.resources.getInteger(R.integer.default_diamond_balance)
                // The second page's message is formatted with the default diamond balance
                // resource.
                assertEquals(activity.getString(R.string.tutorial_to_start, diamonds),
                    view.findViewById<TextView>(R.id.fragmentTutorial2TextViewMessage).text.toString())
            }
            // A tap anywhere on the page advances to the next page; the tap on the fifth page
            // closes the tutorial.
            view.findViewById<android.view.View>(R.id.parent_view).performClick()
        }
        idleUntil { !tutorial.isAdded }

        val again = TestApp.open()
        // The second open shows no tutorial, so the stored flag is read at start.
        assertEquals(null, again.tutorial())
    }
}
