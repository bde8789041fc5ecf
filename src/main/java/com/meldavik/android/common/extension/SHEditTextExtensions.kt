/*
 * EditText helpers for putting the caret after the last character and for adding an input filter.
 */
package com.meldavik.android.common.extension

import android.text.InputFilter
import android.widget.EditText

fun EditText.moveCursorToEnd() {
    setSelection(length())
}

fun EditText.addInputFilter(inputFilter: InputFilter) {
    val size = filters.size + 1
    // filters still holds the old array while this one is built, so existing filters keep their
    // order and the new one goes last.
    filters = Array(size) { index ->
        if (index < filters.size) filters[index]
        else inputFilter
    }
}
