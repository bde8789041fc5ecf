/*
 * Kotlin extensions on View that resize, move, animate, show or hide a view, open and close the
 * soft keyboard and draw it into a bitmap. Layout helpers write the existing layout params back,
 * keyboard helpers get the input method manager through a Context extension, and visibility
 * helpers map booleans onto VISIBLE, INVISIBLE and GONE.
 */
package com.meldavik.android.common.extension

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import com.meldavik.android.common.util.SHResources

fun View.setViewWidth(width: Int) {
    // Writing the params back through the setter makes the view request a new layout; changing the
    // fields alone would not.
    this.layoutParams = this.layoutParams.apply { this.width = width }
}

fun View.setViewHeight(height: Int) {
    this.layoutParams = this.layoutParams.apply { this.height = height }
}

fun View.setViewWidthHeight(width: Int, height: Int) {
    this.layoutParams = this.layoutParams.apply {
        this.width = width
        this.height = height
    }
}

/**
 * Only FrameLayout, LinearLayout and Toolbar params have a gravity field; params from any other
 * parent throw UnsupportedOperationException.
 */
fun View.setViewGravity(gravity: Int) {
    this.layoutParams = this.layoutParams.apply {
        when (this) {
            is FrameLayout.LayoutParams -> this.gravity = gravity
            is LinearLayout.LayoutParams -> this.gravity = gravity
            is Toolbar.LayoutParams -> this.gravity = gravity
            else -> throw UnsupportedOperationException("Unsupported ViewGroup")
        }
    }
}

fun View.hideViewAtTheBottomOfTheScreen() {
    // Sets y, measured in the parent, to the device height from SHResources, so in a parent that
    // fills the screen the view's top edge sits at the bottom.
    this.y = SHResources.deviceHeight.toFloat()
}

/**
 * Moves down by the view's own height while fading out; the null listener drops any listener an
 * earlier animation left on the shared animator.
 */
fun View.slideDownAndHideView() {
    this.animate()
            .translationY(this.height.toFloat())
            .alpha(0.0f)
            .setListener(null)
}

fun View.slideUpAndShowView() {
    this.animate()
            .translationY(0.0f)
            .alpha(1.0f)
            .setListener(null)
}

/**
 * Only VISIBLE counts as shown, so an INVISIBLE view toggles to VISIBLE.
 */
fun View.toggleVisibility() {
    visibility = if (visibility == View.VISIBLE) View.GONE else View.VISIBLE
}

fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun View.setInvisible(invisible: Boolean) {
    visibility = if (invisible) View.INVISIBLE else View.VISIBLE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun View.isVisible(): Boolean {
    return visibility == View.VISIBLE
}

fun View.showKeyboard() {
    val imm = this.context.getInputMethodManager()
    imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

fun View.showKeyboardDelayed(delay: Long = 100L) {
    Handler().postDelayed({ showKeyboard() }, delay)
}

fun View.hideKeyboard() {
    val imm = this.context.getInputMethodManager()
    imm.hideSoftInputFromWindow(this.windowToken, 0)
}

fun View.setPadding(padding: Int) {
    this.setPadding(padding, padding, padding, padding)
}

fun View.drawViewToBitmap(): Bitmap {
    // The size comes from the last layout, and before layout a zero width or height makes
    // createBitmap throw IllegalArgumentException.
    val bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    this.draw(canvas)
    return bitmap
}
