/*
 * Extension functions that run an InputValidator's checks and edit its validator list.
 */
@file:JvmName("InputValidatorKt")

package gacha.common.presentation.ui.custom

fun InputValidator.isValid(): Boolean {
    return this.validate(false)
}

fun InputValidator.validate(): Boolean {
    return this.validate(true)
}

/**
 * Validators run in list order and stop at the first failure, whose error is reported. An empty
 * list passes and, when callbacks are on, still triggers onValidationSuccess.
 */
private fun InputValidator.validate(withCallback: Boolean): Boolean {
    this.validators.forEach { validator ->
        if (!validator.validate(this.validatedText)) {
            if (withCallback) {
                this.onValidationError(validator.error)
            }
            return false
        }
    }

    if (withCallback) this.onValidationSuccess()

    return true
}

/**
 * These edits work only when the list really is an ArrayList; any other list is left unchanged
 * without an error.
 */
fun InputValidator.addValidators(validators: List<Validator>) {
    (this.validators as? ArrayList<Validator>)?.addAll(validators)
}

fun InputValidator.addValidator(validator: Validator) {
    (this.validators as? ArrayList<Validator>)?.add(validator)
}

fun InputValidator.removeValidator(validator: Validator) {
    (this.validators as? ArrayList<Validator>)?.remove(validator)
}

fun InputValidator.removeAllValidators() {
    (this.validators as? ArrayList<Validator>)?.clear()
}
