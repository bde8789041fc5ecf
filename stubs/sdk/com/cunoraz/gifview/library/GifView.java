/*
 * GifView stand-in (com.cunoraz.gifview.library.GifView, a JitPack library that no registry serves): shows the
 * resource given to setGifResource as a still image.
 */
package com.cunoraz.gifview.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifView extends ImageView {
    private int gifResource;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setGifResource(int resourceId) {
        gifResource = resourceId;
        setImageResource(resourceId);
    }

    public int getGifResource() {
        return gifResource;
    }
}
