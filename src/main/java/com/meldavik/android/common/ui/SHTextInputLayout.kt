/*
 * Base Material text input layout whose default style is taken from the shTextInputLayoutStyle
 * theme attribute, for subclasses to share.
 */
package com.meldavik.android.common.ui

import android.content.Context
import android.util.AttributeSet

import com.google.android.material.textfield.TextInputLayout
import com.meldavik.android.common.R

abstract class SHTextInputLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = R.attr.shTextInputLayoutStyle,
) : TextInputLayout(context, attrs, defStyle)
