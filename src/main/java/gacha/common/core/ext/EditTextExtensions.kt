/*
 * Recolours an EditText cursor. It reads private TextView and editor fields through reflection,
 * loads the current cursor drawable, tints it and writes it back. Any failure, such as a missing
 * field, is caught and printed instead of thrown.
 */
package gacha.common.core.ext

import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat

fun EditText.setCursorColor(color: Int) {
    runCatching {
        val cursorDrawableResField = TextView::class.java.getDeclaredField("mCursorDrawableRes")
        cursorDrawableResField.isAccessible = true
        val cursorDrawableRes = cursorDrawableResField.getInt(this)

        val editorField = TextView::class.java.getDeclaredField("mEditor")
        editorField.isAccessible = true
        val editor = editorField.get(this)

        // SRC_IN keeps the drawable's shape but paints it in the given colour; if no drawable
        // loads, null fills both slots.
        val drawable: Drawable? = ContextCompat.getDrawable(context, cursorDrawableRes)?.apply {
            setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }

        // Update the current cursor Drawable with the tinted Drawable.
        val drawables: Array<Drawable?> = arrayOf(drawable, drawable)

        // getDeclaredField searches only the editor's runtime class, not its superclasses.
        val cursorDrawableField = editor.javaClass.getDeclaredField("mCursorDrawable")
        cursorDrawableField.isAccessible = true
        cursorDrawableField.set(editor, drawables)
    }.onFailure { it.printStackTrace() }
}
