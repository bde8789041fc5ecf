/*
 * Fragment versions of the permission helpers; they call the fragment's own requestPermissions, so
 * the result comes back to this fragment.
 */
package com.meldavik.android.common.extension

import androidx.fragment.app.Fragment

fun Fragment.requestPermission(permission: String, requestCode: Int) {
    requestMultiplePermissions(arrayOf(permission), requestCode)
}

fun Fragment.requestMultiplePermissions(permissions: Array<String>, requestCode: Int) {
    requestPermissions(permissions, requestCode)
}
