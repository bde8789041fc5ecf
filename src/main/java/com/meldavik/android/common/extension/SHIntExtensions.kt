/*
 * Int helpers for two-digit padding and null-to-zero conversion.
 */
package com.meldavik.android.common.extension

/**
 * Only 0 to 9 get a leading zero: 7 gives "07", 12 gives "12", and -3 stays "-3".
 */
fun Int.toTwoDigitsString(): String = when (this) {
    in 0..9 -> "0$this"
    else -> "$this"
}

fun Int?.orZero(): Int = this ?: 0
