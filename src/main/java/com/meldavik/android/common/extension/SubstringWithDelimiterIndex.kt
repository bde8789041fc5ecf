/*
 * Pairs a substring with an integer position named index.
 */
package com.meldavik.android.common.extension

data class SubstringWithDelimiterIndex(val substring: String, val index: Int)
