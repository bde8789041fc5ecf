/*
 * Turns a nullable Long into a plain value, with null becoming 0L.
 */
package com.meldavik.android.common.extension

fun Long?.orZero(): Long = this ?: 0L
