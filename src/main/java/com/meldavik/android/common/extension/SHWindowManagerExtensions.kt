/*
 * Reads the default display's size into a Point, whose x and y give the width and height helpers
 * their results.
 */
package com.meldavik.android.common.extension

import android.graphics.Point
import android.view.WindowManager

fun WindowManager.getDeviceWidthHeight(): Point {
    val size = Point()
    this.defaultDisplay.getSize(size)
    return size
}

fun WindowManager.getDeviceWidth(): Int {
    return this.getDeviceWidthHeight().x
}

fun WindowManager.getDeviceHeight(): Int {
    return this.getDeviceWidthHeight().y
}
