/*
 * Scales and shifts each carousel item by its distance from the centre position, as the
 * post-layout hook of CarouselLayoutManager. The shift runs only along the carousel's axis.
 */
package com.raltevo.gacha.feature.pickgame

import android.view.View
import com.azoft.carousellayoutmanager.CarouselLayoutManager
import com.azoft.carousellayoutmanager.ItemTransformation
import kotlin.math.atan

class CustomCarouselZoomPostLayoutListener : CarouselLayoutManager.PostLayoutListener {

    override fun transformChild(
        child: View,
        itemPositionToCenterDiff: Float,
        orientation: Int
    ): ItemTransformation {
        // A diff of 0 gives 2·(1−2·(π/4)/π) = 1, full size. A diff of 1 gives about 0.59, and
        // larger distances tend toward 0.
        val scale =
            (2 * (1 - 2 * atan(1 + Math.abs(itemPositionToCenterDiff)) / Math.PI)).toFloat()
        val translationX: Float
        val translationY: Float
        if (CarouselLayoutManager.VERTICAL == orientation) {
            translationX = 0f
            translationY = Math.signum(itemPositionToCenterDiff) * (child.measuredHeight * (1 - scale) / 2f)
        } else {
            // The shift is signed like the diff and grows with the lost size: half the lost height
            // when vertical, the lost width over 1.5 when horizontal.
            translationX = Math.signum(itemPositionToCenterDiff) * (child.measuredWidth * (1 - scale) / 1.5f)
            translationY = 0f
        }
        return ItemTransformation(scale, scale, translationX, translationY)
    }
}
