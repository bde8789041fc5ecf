/*
 * Loads a vector drawable and sets the fill color of one named path in it, returning null when
 * create yields no drawable.
 */
package gacha.common.presentation.util

import android.content.Context
import android.graphics.drawable.Drawable
import com.devs.vectorchildfinder.VectorDrawableCompat

class VectorDrawableUtils {

    fun getDrawable(
        context: Context, drawableId: Int, tintColor: Int,
        strokeColorPath: String
    ): Drawable? {
        val drawable =
            VectorDrawableCompat.create(context.resources, drawableId, null)
        drawable?.setAllowCaching(false)
        drawable?.getTargetByName(strokeColorPath)?.let {
            // Only a full path takes a fill color; any other target, or no target with that name,
            // leaves the drawable unchanged.
            val path = it as? VectorDrawableCompat.VFullPath
            path?.fillColor = tintColor
        }
        return drawable
    }

}
