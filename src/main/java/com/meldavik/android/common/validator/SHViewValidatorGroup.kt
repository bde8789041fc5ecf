/*
 * Combines several validatable views into one verdict on a target view. It reports false at
 * construction, then on each member change reports true only when every member is valid.
 */
package com.meldavik.android.common.validator

import android.view.View

abstract class SHViewValidatorGroup<V: View>(private val targetView: V, private val validatableList: List<SHViewValidator.Validatable>):
    SHViewValidator.ValidityChangeListener {

    init {
        validatableList.forEach {
            // Assigning replaces any listener the validator already had; a member with no
            // validator never reports and always reads as invalid.
            it.viewValidator?.validityChangeListener = this
        }

        onGroupValidityChange(targetView, false)
    }

    override fun onValidityChange(valid: Boolean) {
        validatableList.forEach {
            if (!it.isValid()) {
                onGroupValidityChange(targetView, false)
                return
            }
        }

        onGroupValidityChange(targetView, true)
    }

    abstract fun onGroupValidityChange(targetView: V, valid: Boolean)
}
