/*
 * Turns a nullable Double into a plain value, with null becoming 0.0.
 */
package com.meldavik.android.common.extension

fun Double?.orZero(): Double = this ?: 0.0
