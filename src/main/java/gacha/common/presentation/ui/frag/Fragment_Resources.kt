/*
 * Lets a fragment load a drawable, returning null while it has no context.
 */
package gacha.common.presentation.ui.frag

import android.graphics.drawable.Drawable
import androidx.fragment.app.Fragment

fun Fragment.getDrawable(drawableID: Int): Drawable? {
    return context?.getDrawable(drawableID)
}
