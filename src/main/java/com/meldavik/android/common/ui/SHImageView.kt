/*
 * Base image view styled through the shImageViewStyle theme attribute. Its clearImage method
 * removes the shown image by setting a null drawable.
 */
package com.meldavik.android.common.ui

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import com.meldavik.android.common.R

abstract class SHImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.shImageViewStyle
) : AppCompatImageView(context, attrs, defStyleAttr) {
    fun clearImage() {
        setImageDrawable(null)
    }
}
