/*
 * Each member reads SHApplication.instance at the moment of the call, so values follow the
 * application's current resources. Colors and drawables resolve through ContextCompat, and
 * deviceHeight reads the display height in pixels on every access.
 */
package com.meldavik.android.common.util

import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.meldavik.android.common.mvp.SHApplication

/**
 * Resources read without a context, through the application.
 */
object SHResources {

    val deviceHeight: Int
        get() = SHApplication.instance.resources.displayMetrics.heightPixels

    fun getString(@StringRes id: Int): String = SHApplication.instance.getString(id)

    fun getColor(@ColorRes id: Int): Int = ContextCompat.getColor(SHApplication.instance, id)

    fun getDrawable(@DrawableRes id: Int): Drawable? = ContextCompat.getDrawable(SHApplication.instance, id)
}
