/*
 * Each subclass checks one rule against a CharSequence and carries an error value for the caller
 * to use when validate returns false.
 */
package gacha.common.presentation.ui.custom

import android.util.Patterns

sealed class Validator(val error: Int) {
    abstract fun validate(text: CharSequence): Boolean
    class NonEmpty(error: Int = 0) : Validator(error) {
        override fun validate(text: CharSequence): Boolean {
            return text.isNotEmpty()
        }
    }
    class ValidEmail(error: Int = 0) : Validator(error) {
        override fun validate(text: CharSequence): Boolean {
            return text.isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(text).matches()
        }
    }
    class PasswordMatch(
        private val other: () -> CharSequence,
        error: Int
    ) : Validator(error) {
        override fun validate(text: CharSequence): Boolean {
            // The other lambda is called on every check, so the comparison uses its current value;
            // the result depends on equals between the two CharSequence objects.
            return text == other()
        }
    }
    class ValidPhone(error: Int) : Validator(error) {
        override fun validate(text: CharSequence): Boolean {
            // Only the length is checked: a nine-character text fails, and any ten characters pass
            // whether or not they are digits.
            return text.isNotEmpty() && text.length >= 10
        }
    }
}
