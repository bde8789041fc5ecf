package com.dortalin.formvalidator

import com.dortalin.formvalidator.model.FormOptions

abstract class AbstractFormValidator<T : Validatable>(val options: FormOptions, val fields: List<T>) {

    constructor(options: FormOptions, vararg fields: T) : this(options, fields.toList())

    /**
     * Every field is checked, so each can show its own state, and the form is valid when all are.
     */
    val isValid: Boolean
        get() = fields.map { it.isValid() }.all { it }
}
