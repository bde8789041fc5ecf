/*
 * Edit text that forwards its events to an attached SHViewValidator: every text change calls
 * onDataChange and every focus change calls onFocusChange. Each call runs after the platform
 * handler, so the validator sees the updated text and focus.
 */
package com.meldavik.android.common.ui

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatEditText

import com.meldavik.android.common.R
import com.meldavik.android.common.validator.SHViewValidator

abstract class SHEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.shEditTextStyle,
) : AppCompatEditText(context, attrs, defStyleAttr), SHViewValidator.Validatable {
    /**
     * Stays null until a caller attaches a validator; while it is null, events are not reported.
     */
    override var viewValidator: SHViewValidator? = null

    override fun onTextChanged(
        text: CharSequence,
        start: Int,
        lengthBefore: Int,
        lengthAfter: Int
    ) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        viewValidator?.onDataChange()
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        viewValidator?.onFocusChange(focused)
    }
}
