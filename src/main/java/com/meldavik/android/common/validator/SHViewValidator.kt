/*
 * Tracks one view's validity and decides when its error is shown or cleared. Subclasses supply
 * validate, showError and clearError. Views feed data and focus events in through onDataChange and
 * onFocusChange, and one listener hears each flip of the flag.
 */
package com.meldavik.android.common.validator

abstract class SHViewValidator {

    interface Validatable {

        var viewValidator: SHViewValidator?

        fun isValid(): Boolean {
            // Without an attached validator the view counts as invalid.
            return viewValidator?.isValid() ?: false
        }

        fun setValid(valid: Boolean) {
            viewValidator?.setValid(valid)
        }
    }

    interface ValidityChangeListener {
        fun onValidityChange(valid: Boolean)
    }

    private var valid: Boolean = false
    var validityChangeListener: ValidityChangeListener? = null

    fun setValid(valid: Boolean) {
        // Returning early on an unchanged value keeps the listener and error display from firing
        // again.
        if (this.valid == valid) {
            return
        }
        this.valid = valid
        validityChangeListener?.onValidityChange(this.valid)
        updateErrorState()
    }

    fun isValid(): Boolean {
        return valid
    }

    fun onDataChange() {
        updateValidity()

        // Editing clears any error even when the new data is invalid; the error returns on focus
        // loss or through setValid.
        clearError()
    }

    fun onFocusChange(hasFocus: Boolean) {
        updateValidity()

        if (hasFocus) {
            clearError()
        } else {
            // Losing focus is the point where an invalid value shows its error.
            updateErrorState()
        }
    }

    private fun updateValidity() {
        val cachedValidity = valid
        valid = validate()

        // Only a real flip is reported, and unlike setValid this path leaves the error display
        // alone.
        if (cachedValidity != valid) {
            validityChangeListener?.onValidityChange(valid)
        }
    }

    private fun updateErrorState() {
        if (valid) {
            clearError()
        } else {
            showError()
        }
    }

    protected abstract fun validate(): Boolean
    protected abstract fun showError()
    protected abstract fun clearError()
}
