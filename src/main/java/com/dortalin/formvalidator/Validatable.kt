package com.dortalin.formvalidator

/**
 * A form field that can tell whether its value is valid.
 */
interface Validatable {
    fun isValid(): Boolean
}
