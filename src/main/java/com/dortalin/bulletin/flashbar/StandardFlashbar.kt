/*
 * Adds a TextView to the activity's android.R.id.content FrameLayout and removes it on tap or from
 * a delayed post. The view is kept in bar so that dismiss can find it. With a null activity, show
 * does nothing.
 */
package com.dortalin.bulletin.flashbar

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

/**
 * A bar with [message] at the top of [activity]'s content, removed after [duration] ms or on tap.
 */
class StandardFlashbar(private val activity: Activity?, val message: String, private val duration: Long) {

    private var bar: TextView? = null

    fun show() {
        val content = activity?.findViewById<FrameLayout>(android.R.id.content) ?: return
        // Converts 16 dp to pixels: at density 2.0 this gives 32 px of padding on each side.
        val padding = (16 * content.resources.displayMetrics.density).toInt()
        bar = TextView(activity).apply {
            text = message
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.rgb(198, 40, 40))
            setPadding(padding, padding, padding, padding)
            setOnClickListener { dismiss() }
        }.also {
            content.addView(it, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP))
            it.postDelayed({ dismiss() }, duration)
        }
    }

    fun isShown() = bar?.parent != null

    fun dismiss() {
        // Clearing bar means a further call with no show in between does nothing, as when the
        // timed dismiss runs after a tap.
        bar?.let { (it.parent as? FrameLayout)?.removeView(it) }
        bar = null
    }
}
