package com.raltevo.gacha.tutorial

import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import com.raltevo.gacha.R
import com.raltevo.gacha.settings.SettingsTestApp
import com.raltevo.gacha.settings.SettingsTestApp.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.After
import gacha.common.presentation.TestApp
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * J18: the tutorial dialog as MainActivity shows it (when TutorialPreferences says it was never
 * completed): five pages advanced by taps, the last tap closes it, and it is marked completed.
 */
@RunWith(RobolectricTestRunner::class)
class TutorialTest {

    @After
    fun finishActivities() = TestApp.finish()

    @Before
    fun start() = SettingsTestApp.start()

    @Test
    fun `J18 the tutorial shows five pages once, then is marked completed`() {
        assertFalse(TutorialPreferences.tutorialCompleted)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java)
            .apply { get().setTheme(R.style.AppTheme) }.setup().get()
        var dismissed = false
        val tutorial = TutorialHomeFragment.newInstance()
        tutorial.show(activity.supportFragmentManager)
        tutorial.onDismissListener { dismissed = true }
        idleUntil { tutorial.view != null }
        assertTrue(TutorialPreferences.tutorialCompleted)
        val pager = tutorial.requireView().findViewById<ViewPager2>(R.id.viewPagerTutorial)
        for (page in 0 until 5) {
            idleUntil { pager.currentItem == page && tutorial.childFragmentManager.findFragmentByTag("f$page")?.view != null }
            val view = tutorial.childFragmentManager.findFragmentByTag("f$page")!!.requireView()
            if (page == 1) {
                val diamonds = activity.resources.getInteger(R.integer.default_diamond_balance)
                assertEquals(activity.getString(R.string.tutorial_to_start, diamonds),
                    view.findViewById<TextView>(R.id.fragmentTutorial2TextViewMessage).text.toString())
            }
            view.findViewById<android.view.View>(R.id.parent_view).performClick()
        }
        idleUntil { dismissed }
    }
}
