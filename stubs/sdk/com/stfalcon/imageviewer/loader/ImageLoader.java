/*
 * StfalconImageViewer stand-in: ImageLoader, which the caller uses to put an image into a view.
 */
package com.stfalcon.imageviewer.loader;

import android.widget.ImageView;

public interface ImageLoader<T> {
    void loadImage(ImageView imageView, T image);
}
