package com.meldavik.android.common.extension

import android.view.View
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat

/**
 * EXT: showTextIfAvailable
 *
 * Displays a [CharSequence] if available.
 */
fun TextView.showTextIfAvailable(text: CharSequence?) {
    // Both null and empty text hide the view with GONE, so it takes no layout space. The view's
    // old text is left in place while it is hidden.
    if (text.isNullOrEmpty()) {
        this.visibility = View.GONE
    } else {
        this.visibility = View.VISIBLE
        this.text = text
    }
}

/**
 * EXT: toText
 *
 * @return The [TextView] as a [String].
 */
fun TextView.toText() = this.text.toString()

/**
 * EXT: clearText
 *
 * Clears all the text from a [TextView]
 */
fun TextView.clearText() {
    this.text = ""
}

/**
 * EXT: highlight
 *
 * Highlights the [TextView]'s text a color if [shouldHighlight] is true, un-highlights
 * the [TextView]'s text color if [shouldHighlight] is false.
 *
 * @param shouldHighlight The flag sets the highlight to a color if true or un-highlights the color
 * if false
 *
 * @param highlightColorResId The color to set the [TextView] if [shouldHighlight] is true.
 *
 * @param unhighlightResId The color to set the [TextView] if [shouldHighlight] is false.
 */
fun TextView.highlight(
    shouldHighlight: Boolean = true,
    highlightColorResId: Int = android.R.color.holo_blue_dark,
    unhighlightResId: Int = android.R.color.black
) {
    // Both arguments are color resource IDs, not color ints. They are resolved through the view's
    // context.
    this.setTextColor(
        ContextCompat.getColor(
            this.context,
            if (shouldHighlight) {
                highlightColorResId
            } else {
                unhighlightResId
            }
        )
    )
}

/**
 * EXT: setAttributes
 *
 * Sets attributes to a [TextView]
 */
fun TextView.setAttributes(
    text: String = "",
    textColor: Int = android.R.color.black,
    background: Int? = null
) {
    // textColor is a color resource ID. A null background leaves the current background unchanged.
    this.text = text
    this.setTextColor(ContextCompat.getColor(this.context, textColor))
    if (background != null) {
        this.background = ContextCompat.getDrawable(context, background)
    }
}

/**
 * These are drawable resource IDs, and 0 means that side gets no drawable.
 */
fun TextView.setCompoundDrawables(
    left: Int = 0,
    top: Int = 0,
    right: Int = 0,
    bottom: Int = 0
) = this.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom)

/**
 * EXT: setCompoundDrawablesCompat
 *
 * Sets compound drawables to a [TextView] from optional drawable resources.
 */
fun TextView.setCompoundDrawablesCompat(
    left: Int? = null,
    top: Int? = null,
    right: Int? = null,
    bottom: Int? = null
) = this.setCompoundDrawablesWithIntrinsicBounds(
    left?.let { AppCompatResources.getDrawable(this.context, it) },
    top?.let { AppCompatResources.getDrawable(this.context, it) },
    right?.let { AppCompatResources.getDrawable(this.context, it) },
    bottom?.let { AppCompatResources.getDrawable(this.context, it) },
)
