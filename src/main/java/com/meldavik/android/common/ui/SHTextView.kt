/*
 * Base text view styled through the shTextViewStyle theme attribute; SHVerticalTextView builds on
 * it with the same default style.
 */
package com.meldavik.android.common.ui

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import com.meldavik.android.common.R

abstract class SHTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.shTextViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr)
