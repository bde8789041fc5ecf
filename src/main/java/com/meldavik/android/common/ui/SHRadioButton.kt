/*
 * Base radio button whose default style comes from the shRadioButtonStyle theme attribute, giving
 * subclasses a shared, themeable look.
 */
package com.meldavik.android.common.ui

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatRadioButton

import com.meldavik.android.common.R

abstract class SHRadioButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.shRadioButtonStyle
) : AppCompatRadioButton(context, attrs, defStyleAttr)
