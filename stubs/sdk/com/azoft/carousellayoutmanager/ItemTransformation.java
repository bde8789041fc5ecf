/*
 * CarouselLayoutManager stand-in (com.azoft.carousellayoutmanager): ItemTransformation, the scale and translation
 * a PostLayoutListener gives an item.
 */
package com.azoft.carousellayoutmanager;

public class ItemTransformation {
    static final ItemTransformation IDENTITY = new ItemTransformation(1f, 1f, 0f, 0f);

    final float scaleX;
    final float scaleY;
    final float translationX;
    final float translationY;

    public ItemTransformation(float scaleX, float scaleY, float translationX, float translationY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.translationX = translationX;
        this.translationY = translationY;
    }
}
