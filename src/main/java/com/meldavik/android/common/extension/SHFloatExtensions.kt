/*
 * Turns a nullable Float into a plain value, with null becoming 0f.
 */
package com.meldavik.android.common.extension

fun Float?.orZero(): Float = this ?: 0f
