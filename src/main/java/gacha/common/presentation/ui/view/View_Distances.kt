/*
 * Provides extension helpers that convert dp to pixels and apply the result as view margins.
 */
package gacha.common.presentation.ui.view

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup

/**
 * Sets view margins
 * Setting to null won't change value of that margin
 */
fun View.setMargins(
    leftMarginDp: Int? = null,
    topMarginDp: Int? = null,
    rightMarginDp: Int? = null,
    bottomMarginDp: Int? = null,
) {
    // Views whose layout params aren't MarginLayoutParams are left unchanged, with no error.
    if (layoutParams is ViewGroup.MarginLayoutParams) {
        val params = layoutParams as ViewGroup.MarginLayoutParams
        leftMarginDp?.let { params.leftMargin = it.dpToPx(context) }
        topMarginDp?.let { params.topMargin = it.dpToPx(context) }
        rightMarginDp?.let { params.rightMargin = it.dpToPx(context) }
        bottomMarginDp?.let { params.bottomMargin = it.dpToPx(context) }
        // This call makes the new margins take effect in the next layout pass.
        requestLayout()
    }
}

/**
 * Converts dp to px through the display density and truncates the result, so 3 dp at density 2.625
 * gives 7.875, which becomes 7.
 */
fun Int.dpToPx(context: Context): Int = TypedValue
    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.toFloat(), context.resources.displayMetrics)
    .toInt()
