/*
 * Check box that reports to an attached SHViewValidator: each change of the checked state calls
 * onDataChange, and each focus gain or loss calls onFocusChange. Both calls come after the
 * platform handler has run.
 */
package com.meldavik.android.common.ui

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatCheckBox

import com.meldavik.android.common.R
import com.meldavik.android.common.validator.SHViewValidator

abstract class SHCheckBox @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.shCheckBoxStyle
) : AppCompatCheckBox(context, attrs, defStyleAttr),
    SHViewValidator.Validatable {
    /**
     * Null by default; until a validator is set, checks and focus changes go unreported.
     */
    override var viewValidator: SHViewValidator? = null

    override fun setChecked(checked: Boolean) {
        super.setChecked(checked)
        viewValidator?.onDataChange()
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        viewValidator?.onFocusChange(focused)
    }
}
