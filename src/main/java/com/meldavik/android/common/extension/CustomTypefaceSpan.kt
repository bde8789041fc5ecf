/*
 * A text span that sets its typeface on the paint both when text is measured and when it is drawn,
 * so widths match the drawn glyphs; null paints are skipped.
 */
package com.meldavik.android.common.extension

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

internal class CustomTypefaceSpan(private val typeface: Typeface) : MetricAffectingSpan() {

    override fun updateDrawState(ds: TextPaint?) {
        ds?.typeface = typeface
    }

    override fun updateMeasureState(paint: TextPaint?) {
        paint?.typeface = typeface
    }
}
