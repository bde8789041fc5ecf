/*
 * Checks under Robolectric the alert helpers an Alertable gets from the activity it returns: the
 * flash bar, the loading dialog, their behavior with no activity, and the Rx form validator fed by
 * clicks. Each test drives the main looper by hand, so timed and queued work runs before it
 * asserts.
 */
package com.dortalin

import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.dortalin.bulletin.Alertable
import com.dortalin.bulletin.dialog.LoadingDialog
import com.dortalin.formvalidator.Validatable
import com.dortalin.formvalidator.rxjava.RxFormValidator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AlertableTest {

    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val alertable = object : Alertable {
        override fun activity() = activity
    }

    @Test
    fun flashBarShowsTheMessageOnTopAndGoesAway() {
        val bar = alertable.showErrorInFlashBar("Wrong password")!!
        val content = activity.findViewById<FrameLayout>(android.R.id.content)
        // The bar is taken to be the newest child of the content frame, the one added last.
        val shown = content.getChildAt(content.childCount - 1) as TextView
        assertEquals("Wrong password", shown.text.toString())

        // Four seconds of looper time pass with no real waiting, which the test expects to be
        // enough for the bar to hide itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertFalse(bar.isShown())
    }

    @Test
    fun loadingDialogShowsUntilDismissed() {
        val dialog = alertable.showLoadingDialog("Loading")
        assertTrue(dialog!!.isAdded)

        alertable.dismissLoadingDialogs()
        // Pending main-looper work runs before the fragments are checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.fragments.none { it is LoadingDialog })
    }

    @Test
    fun nothingShowsWithoutAnActivity() {
        val detached = object : Alertable {
            override fun activity(): FragmentActivity? = null
        }
        // With a null activity no dialog is made and the result is null.
        assertNull(detached.showLoadingDialog())
        assertFalse(detached.showErrorInFlashBar(android.R.string.ok).isShown())
    }

    @Test
    fun formValidatesOnEachClick() {
        var valid = false
        val field = object : Validatable {
            override fun isValid() = valid
        }
        val button = View(activity)
        val results = RxFormValidator(field).validateOnClick(button).test()

        // Each click emits the validity read at that moment, so one click before the field turns
        // valid and one after give false and then true.
        button.performClick()
        valid = true
        button.performClick()
        results.assertValues(false, true)
    }
}
