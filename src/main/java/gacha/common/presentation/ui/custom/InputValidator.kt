/*
 * Contract the validate extensions use to read a view's text, run its checks and report the
 * result.
 */
package gacha.common.presentation.ui.custom

import androidx.annotation.StringRes

interface InputValidator {

    val validators: List<Validator>

    val validatedText: String

    fun onValidationError(@StringRes error: Int)

    fun onValidationSuccess()
}
