/*
 * List helpers that copy a possibly null list into a new ArrayList, default a null ArrayList to an
 * empty one, and sum Long values.
 */
package com.meldavik.android.common.extension

fun <T> List<T>?.toArrayList(): ArrayList<T> = ArrayList(this ?: emptyList())
fun <T> ArrayList<T>?.orEmpty(): ArrayList<T> = this ?: arrayListOf()
inline fun <T> List<T>.sumByLong(selector: (T) -> Long): Long {
    // The sum uses Long arithmetic, so totals above the Int range are kept; an empty list gives 0.
    var result = 0L
    for (element in this) {
        result += selector(element)
    }
    return result
}
