/*
 * Base button whose default style comes from the shButtonStyle theme attribute, so every subclass
 * shares one theme entry.
 */
package com.meldavik.android.common.ui

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatButton

import com.meldavik.android.common.R

abstract class SHButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.shButtonStyle
) : AppCompatButton(context, attrs, defStyleAttr)
