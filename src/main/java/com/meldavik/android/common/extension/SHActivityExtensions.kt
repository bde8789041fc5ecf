/*
 * Activity helpers for runtime permission requests; the single-permission form wraps its argument
 * in a one-element array and goes through ActivityCompat with the same request code.
 */
package com.meldavik.android.common.extension

import android.app.Activity
import androidx.core.app.ActivityCompat

fun Activity.requestPermission(permission: String, requestCode: Int) {
    requestMultiplePermissions(arrayOf(permission), requestCode)
}

fun Activity.requestMultiplePermissions(permissions: Array<String>, requestCode: Int) {
    ActivityCompat.requestPermissions(this, permissions, requestCode)
}
