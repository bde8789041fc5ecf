/*
 * Checks the form validators in two ways, under Robolectric with a bare FragmentActivity as
 * context. The rule test calls each Validator's validate(String) directly. The view tests attach
 * validators to a custom input, call the input's validate, and then read the error TextView inside
 * the input's layout, so they rely on that layout's view ids.
 */
package gacha.common.presentation

import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import gacha.common.presentation.ui.custom.AppFormInput
import gacha.common.presentation.ui.custom.AppPwdFormInput
import gacha.common.presentation.ui.custom.Validator
import gacha.common.presentation.ui.custom.addValidator
import gacha.common.presentation.ui.custom.addValidators
import gacha.common.presentation.ui.custom.validate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ValidatorsTest {

    /**
     * JUnit makes a new instance of the class for each test method, so every test builds its own
     * activity here.
     */
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    @Test
    fun rules() {
        assertFalse(Validator.NonEmpty().validate(""))
        assertTrue(Validator.ValidEmail().validate("ann@example.com"))
        assertFalse(Validator.ValidEmail().validate("ann@"))
        // Ten digits pass and nine fail, so the phone rule accepts ten characters and rejects
        // fewer.
        assertTrue(Validator.ValidPhone(0).validate("0123456789"))
        assertFalse(Validator.ValidPhone(0).validate("012345678"))
        // The text to match comes from a lambda that is read when validation runs, so it follows
        // later edits to the other field.
        assertFalse(Validator.PasswordMatch({ "secret1" }, 0).validate("secret2"))
    }

    @Test
    fun formFieldShowsTheErrorUntilTheTextIsValid() {
        val email = AppFormInput(activity)
        email.addValidator(Validator.ValidEmail(R.string.no_internet_connection))
        val error = email.findViewById<TextView>(R.id.tvErrorAppFormInputLayout)

        // Validating the empty field fails and writes the validator's string resource into the
        // error view. Any resource works here, because the assertion only compares the shown text
        // with that resource.
        assertFalse(email.validate())
        assertEquals(activity.getString(R.string.no_internet_connection), error.text.toString())

        // Only setText happens before the error is empty again, so the input re-checks its
        // validators whenever its text changes.
        email.setText("ann@example.com")
        assertEquals("", error.text.toString())
        assertEquals("ann@example.com", email.text)
    }

    @Test
    fun passwordsMustMatch() {
        val password = AppPwdFormInput(activity)
        val confirm = AppPwdFormInput(activity)
        confirm.addValidators(listOf(Validator.NonEmpty(), Validator.PasswordMatch({ password.text }, R.string.picker_cancel)))
        password.findViewById<EditText>(R.id.etAppPasswordInputLayout).setText("secret1")
        confirm.findViewById<EditText>(R.id.etAppPasswordInputLayout).setText("secret2")

        // Validators run on the confirmation field; the lambda reads the first field's current
        // text, "secret1".
        assertFalse(confirm.validate())
        assertEquals(activity.getString(R.string.picker_cancel),
            confirm.findViewById<TextView>(R.id.tvErrorAppPasswordFormInputLayout).text.toString())

        confirm.findViewById<EditText>(R.id.etAppPasswordInputLayout).setText("secret1")
        assertTrue(confirm.validate())
    }
}
