package com.meldavik.android.common.util

/**
 * Default value for handling illegal argument or null for Int type
 */
const val DEFAULT_INT = 0

/**
 * Default value for handling illegal argument or null for Long type
 */
const val DEFAULT_LONG = 0L

/**
 * Default value for handling illegal argument or null for Float type
 */
const val DEFAULT_FLOAT = 0F

/**
 * Default value for handling illegal argument or null for Double type
 */
const val DEFAULT_DOUBLE = 0.0
