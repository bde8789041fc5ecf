package gacha.common.presentation.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import gacha.common.presentation.R

/**
 * Text field whose text the screen clears once it has used it (the search field). Once a clear
 * listener is set, a clear mark shows at its end; a tap on it empties the field and calls the
 * listener.
 */
class ClearableEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppEditText(context, attrs) {

    private var onClear: (() -> Unit)? = null

    fun setOnClearListener(l: () -> Unit) {
        onClear = l
        setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_exit, 0)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val clearMark = compoundDrawablesRelative[2]
        if (onClear != null && clearMark != null && event.action == MotionEvent.ACTION_UP &&
            event.x >= width - paddingEnd - clearMark.bounds.width()
        ) {
            text?.clear()
            onClear?.invoke()
            return true
        }
        return super.onTouchEvent(event)
    }
}
