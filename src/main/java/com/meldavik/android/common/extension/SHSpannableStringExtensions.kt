/*
 * Attaches spans to the first occurrence of a given substring in a SpannableString and returns the
 * same instance, so calls can be chained. The appearance helper adds color and typeface spans only
 * for the arguments given. The clickable helper forwards clicks to a lambda.
 */
package com.meldavik.android.common.extension

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View

fun SpannableString.addTextAppearanceSpan(
    textToSpan: String,
    textColor: Int? = null,
    typeface: Typeface? = null
): SpannableString {
    // Only the first match is spanned: for "Hi Bob" and "Bob", start is 3 and end is 6.
    val startIndex = indexOf(textToSpan)
    val endIndex = startIndex + textToSpan.length

    // With both arguments null, no span is set and the string is returned unchanged.
    if (textColor != null) {
        this.setSpan(ForegroundColorSpan(textColor), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    if (typeface != null) {
        this.setSpan(CustomTypefaceSpan(typeface), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    return this
}

fun SpannableString.addClickableSpan(textToSpan: String, clickListener: () -> Unit): SpannableString {
    val startIndex = indexOf(textToSpan)
    val endIndex = startIndex + textToSpan.length

    this.setSpan(object : ClickableSpan() {
        // Left empty so the span keeps the surrounding text's appearance.
        override fun updateDrawState(ds: TextPaint) {
        }

        override fun onClick(widget: View) {
            clickListener()
        }
    }, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

    return this
}
