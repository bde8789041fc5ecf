package gacha.common.presentation.glide

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView

import androidx.vectordrawable.graphics.drawable.Animatable2Compat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

/**
 * Glide is bound to this view, so the request is cleared when the view's host is destroyed.
 */
fun ImageView.load(drawableID: Int) {
    Glide.with(this).load(drawableID).into(this)
}

/**
 * Use 0 for placeHolderResID or resize to leave that option off.
 */
fun ImageView.loadImageGlide(
    context: Context?, // your context or Application context
    url: String? = "",
    placeHolderResID: Int = 0,
    resize: Int = 0,
    afterDrawableLoaded: (() -> Unit)? = null
) {
    // With a null context no request is made and the view keeps whatever it showed before.
    if (context != null) {
        // Using glide to get the image
        var glideManager = Glide.with(context.applicationContext).load(url)
        // 0 is never a valid resource ID, so it means no placeholder.
        if (placeHolderResID != 0) {
            // If placeholder is not empty, add it to the building glide manager
            glideManager = glideManager.placeholder(placeHolderResID)
        }

        // A single value is used for both width and height, giving a square target.
        if (resize != 0) {
            // If resize is present, add it to the building glide manager
            glideManager.apply(RequestOptions().override(resize, resize))
        }

        // If a callback is needed when the drawable is loaded
        if (afterDrawableLoaded != null) {
            glideManager.listener(getDrawableRequest(afterDrawableLoaded))
        }

        // Apply the image and the parameters to the image view
        glideManager.into(this)
    }
}

/**
 * Like loadImageGlide, but the image is never read from or written to the disk or memory cache, so
 * every call fetches it again.
 */
fun ImageView.loadImageGlideNoCache(
    context: Context?, // your context or Application context
    url: String? = "",
    placeHolderResID: Int = 0,
    resize: Int = 0,
    afterDrawableLoaded: (() -> Unit)? = null
) {
    // With a null context no request is made.
    if (context != null) {
        // Using glide to get the image
        var glideManager = Glide.with(context.applicationContext)
            .load(url).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
        if (placeHolderResID != 0) {
            // If placeholder is not empty, add it to the building glide manager
            glideManager = glideManager.placeholder(placeHolderResID)
        }

        if (resize != 0) {
            // If resize is present, add it to the building glide manager
            glideManager.apply(RequestOptions().override(resize, resize))
        }

        // If a callback is needed when the drawable is loaded
        if (afterDrawableLoaded != null) {
            glideManager.listener(getDrawableRequest(afterDrawableLoaded))
        }

        // Apply the image and the parameters to the image view
        glideManager.into(this)
    }
}

/**
 * The caller's listener decides what happens on ready or failure.
 */
fun ImageView.loadGifGlide(context: Context?, url: String?, listener: RequestListener<GifDrawable>) {
    if (context != null) {
        // Using glide to get the gif image
        Glide.with(context.applicationContext)
            .asGif()
            .load(url)
            .listener(listener)
            .into(this)
    }
}

/**
 * The GIF plays one loop and then stops on its last frame.
 */
fun loadGifGlideOnce(imageView: ImageView, context: Context?, resId: Int?) {
    if (context != null) {
        // Using glide to get the gif image
        Glide.with(context.applicationContext)
            .asGif()
            .load(resId)
            .listener(getRequest())
            .into(imageView)
    }
}

/**
 * The same resource doubles as the placeholder, so the view is not blank while the GIF decodes.
 * Caching is off for this GIF.
 */
fun ImageView.loadGifGlideFromResource(context: Context?, resId: Int) {
    if (context != null) {
        // Using glide to get the gif image
        Glide.with(context.applicationContext)
            .asGif()
            .load(resId)
            .placeholder(resId)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .into(this)
    }
}

/**
 * afterAnimation runs once the single loop finishes; it never runs if the load fails.
 */
fun ImageView.loadGifGlideFromResourceWithListener(
    context: Context?,
    resId: Int?,
    afterAnimation: () -> Unit
) {
    if (context != null) {
        // Using glide to get the gif image
        Glide.with(context.applicationContext)
            .asGif()
            .load(resId)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .listener(getAfterAnimationRequest(afterAnimation))
            .into(this)
    }
}

/**
 * Listener that limits a GIF to one loop.
 */
private fun getRequest():
        RequestListener<GifDrawable> {
    return object : RequestListener<GifDrawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<GifDrawable>?,
            isFirstResource: Boolean
        ): Boolean {
            // Returning false lets Glide handle the failure as usual.
            return false
        }

        override fun onResourceReady(
            resource: GifDrawable?,
            model: Any?,
            target: Target<GifDrawable>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            // Must run before Glide starts the drawable, or it would start looping.
            resource?.setLoopCount(1)
            return false
        }

    }
}

/**
 * Listener that plays a GIF once and then calls afterAnimation.
 */
private fun getAfterAnimationRequest(afterAnimation: () -> Unit):
        RequestListener<GifDrawable> {
    return object : RequestListener<GifDrawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<GifDrawable>?,
            isFirstResource: Boolean
        ): Boolean {
            return false
        }

        override fun onResourceReady(
            resource: GifDrawable?,
            model: Any?,
            target: Target<GifDrawable>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            resource?.setLoopCount(1)
            // The callback fires when the single loop ends.
            resource?.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
                override fun onAnimationEnd(drawable: Drawable) {
                    afterAnimation.invoke()
                }
            })
            // Returning false lets Glide still put the GIF into the view and start it.
            return false
        }

    }
}

/**
 * Listener that calls afterDrawableLoaded on success only.
 */
private fun getDrawableRequest(afterDrawableLoaded: () -> Unit):
        RequestListener<Drawable> {
    return object : RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>?,
            isFirstResource: Boolean
        ): Boolean {
            return false
        }

        override fun onResourceReady(
            resource: Drawable?,
            model: Any?,
            target: Target<Drawable>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            // Runs before Glide sets the drawable on the view, since false is returned below.
            afterDrawableLoaded.invoke()
            return false
        }

    }

}
