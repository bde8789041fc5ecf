/*
 * Holds no settings; defaultOptions only builds a new, empty instance.
 */
package com.dortalin.formvalidator.model

class FormOptions {

    companion object {
        fun defaultOptions() = FormOptions()
    }
}
