/*
 * Material text input field that reports to an attached SHViewValidator: each text change calls
 * onDataChange and each focus change calls onFocusChange. Both calls come after the superclass has
 * handled the event.
 */
package com.meldavik.android.common.ui

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet

import com.google.android.material.textfield.TextInputEditText
import com.meldavik.android.common.R
import com.meldavik.android.common.validator.SHViewValidator

abstract class SHTextInputEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = R.attr.shTextInputEditTextStyle,
) : TextInputEditText(context, attrs, defStyle),
    SHViewValidator.Validatable {
    /**
     * Null until a validator is attached; with no validator, text and focus events are handled
     * only by the superclass.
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
