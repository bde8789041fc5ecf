/*
 * Button that keeps its own checked flag and restyles itself from it. Text colour,
 * compound-drawable tint and background each come from a checked or unchecked value read from the
 * SHCompoundButton styleable. Setting isChecked, restoring saved state, replacing compound
 * drawables and construction all end in updateView. The flag survives recreation because it is
 * stored in a Bundle next to the superclass state.
 */
package com.meldavik.android.common.ui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet

import com.meldavik.android.common.R

/**
 * Bundle keys; onSaveInstanceState and onRestoreInstanceState must use the same pair.
 */
private const val KEY_SUPER_STATE = "KEY_SUPER_STATE"
private const val KEY_CHECKED = "KEY_CHECKED"

abstract class SHCompoundButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.shCompoundButtonStyle
) : SHButton(context, attrs, defStyleAttr) {

    private var checkedColor: Int = Color.WHITE
    private var uncheckedColor: Int = Color.WHITE
    private var checkedBackground: Drawable? = null
    private var uncheckedBackground: Drawable? = null
    private var checked: Boolean = false
    var isChecked: Boolean
        get() = checked
        set(value) {
            // Skips the restyle when the value is unchanged, so assigning the same state twice
            // does no work.
            if (checked == value) {
                return
            }
            checked = value
            updateView()
        }

    init {
        context.obtainStyledAttributes(attrs, R.styleable.SHCompoundButton, defStyleAttr, 0).also {
            checked = it.getBoolean(R.styleable.SHCompoundButton_checked, false)
            checkedColor = it.getColor(R.styleable.SHCompoundButton_checkedColor, Color.WHITE)
            uncheckedColor = it.getColor(R.styleable.SHCompoundButton_uncheckedColor, Color.WHITE)

            checkedBackground = it.getDrawable(R.styleable.SHCompoundButton_checkedBackground)
            uncheckedBackground = it.getDrawable(R.styleable.SHCompoundButton_uncheckedBackground)

            // Applies the initial state from XML before the typed array is recycled. The
            // constructor writes the checked field directly, so the setter's equality check cannot
            // skip this first styling.
            updateView()
            it.recycle()
        }
    }

    override fun onSaveInstanceState(): Parcelable {
        return Bundle().apply {
            putParcelable(KEY_SUPER_STATE, super.onSaveInstanceState())
            putBoolean(KEY_CHECKED, isChecked)
        }
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        (state as Bundle).also {
            super.onRestoreInstanceState(it.getParcelable(KEY_SUPER_STATE))
            // Writes the field rather than the setter, then restyles explicitly, so the view is
            // restyled even when the restored value matches the current one.
            checked = it.getBoolean(KEY_CHECKED)
            updateView()
        }
    }

    override fun setCompoundDrawables(
        left: Drawable?,
        top: Drawable?,
        right: Drawable?,
        bottom: Drawable?
    ) {
        super.setCompoundDrawables(left, top, right, bottom)
        updateView()
    }

    private fun updateView() {
        val textColor = if (isChecked) checkedColor else uncheckedColor
        val background = if (isChecked) checkedBackground else uncheckedBackground

        setTextColor(textColor)
        compoundDrawables.forEach { it?.setTintList(ColorStateList.valueOf(textColor)) }
        // A null background for the current state leaves the previous background in place rather
        // than clearing it.
        background?.also { setBackground(it) }
    }
}
