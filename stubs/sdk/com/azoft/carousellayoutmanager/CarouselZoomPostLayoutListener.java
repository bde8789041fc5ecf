/*
 * CarouselLayoutManager stand-in (com.azoft.carousellayoutmanager): CarouselZoomPostLayoutListener. The centre item
 * keeps its size; items shrink with their distance from it and move outwards so that they stay in view behind it.
 */
package com.azoft.carousellayoutmanager;

import android.view.View;

public class CarouselZoomPostLayoutListener implements CarouselLayoutManager.PostLayoutListener {
    @Override
    public ItemTransformation transformChild(View child, float itemPositionToCenterDiff, int orientation) {
        float distance = Math.abs(itemPositionToCenterDiff);
        float scale = 1f / (1f + 0.5f * distance);
        float shift = Math.signum(itemPositionToCenterDiff) * (1f - scale) / 2f;
        if (orientation == CarouselLayoutManager.VERTICAL) {
            return new ItemTransformation(scale, scale, 0f, shift * child.getMeasuredHeight());
        }
        return new ItemTransformation(scale, scale, shift * child.getMeasuredWidth(), 0f);
    }
}
