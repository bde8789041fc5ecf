/*
 * Collects a sign-up form, checks its fields locally and hands a register request to
 * RegisterViewModel, then moves to the home screen when the view model reports success. setupUi
 * sets the title, the password visibility icons and the field validators, and it wires the
 * register button to validateForm, a tap event and vm.register. observeVm waits on onRegister,
 * logs two success events and navigates home. Back goes to the auth options screen. Errors that
 * the base class would show in a flashbar appear on the email field instead.
 */
package gacha.feature.auth.register

import com.dortalin.bulletin.flashbar.StandardFlashbar
import gacha.common.data.model.RegisterRequest
import gacha.common.data.util.LoginType
import gacha.common.presentation.navigation.AuthOptionsScreen
import gacha.common.presentation.navigation.HomeScreen
import gacha.common.presentation.navigation.v2.FullScreen
import gacha.common.presentation.navigation.v2.navigateTo
import gacha.common.presentation.ui.custom.Validator
import gacha.common.presentation.ui.custom.addValidator
import gacha.common.presentation.ui.custom.addValidators
import gacha.common.presentation.ui.custom.validate
import gacha.common.presentation.ui.frag.BaseTitleFrag
import gacha.feature.auth.R
import kotlinx.android.synthetic.main.frag_register.*
import org.koin.android.viewmodel.ext.android.viewModel

class RegisterFrag : BaseTitleFrag<RegisterViewModel>(), FullScreen {
    companion object{
        fun newInstance():RegisterFrag{
            return RegisterFrag()
        }
        const val TAG="RegisterFrag"
    }
    override var layoutId: Int = R.layout.frag_register
    override val vm: RegisterViewModel by viewModel()

    override fun doOnViewCreated() {
        super.doOnViewCreated()
        setupUi()
        observeVm()
    }

    override fun onBackNavigation() = navigateTo(this, AuthOptionsScreen())
    private fun setupUi() {
        // The title views are null-checked, so a layout without them is left as it is.
        layoutTitleText?.text = getString(R.string.authorization_sign_up)
        layoutTitleBack?.setImageResource(R.drawable.ic_back_shop)
        etPassword.setIcons(R.drawable.ic_show_orange, R.drawable.ic_hide_orange)
        etPasswordConfirm.setIcons(R.drawable.ic_show_orange, R.drawable.ic_hide_orange)
        btnRegister.setOnClickListener {
            // An invalid form stops here, so no request is built and no tap event is logged.
            if (!validateForm()) return@setOnClickListener
            val request = RegisterRequest(
                etEmail.text,
                etFirstName.text,
                etLastName.text,
                etPassword.text
            )
            vm.logEvent("ONB_SIGNUP_TAPPED", HashMap<String, String>().apply { put("method", LoginType.email.name) })
            vm.register(request)
        }
        // Each field holds its own validators; they are checked only when validateForm calls
        // validate on register tap.
        etFirstName.addValidator(Validator.NonEmpty())
        etLastName.addValidator(Validator.NonEmpty())
        etEmail.addValidator(Validator.ValidEmail())
        // Each password field compares against the other's text through a lambda, so the match
        // uses whatever is typed at validation time; only this one supplies the mismatch message
        // resource.
        etPassword.addValidators(
            listOf(
                Validator.NonEmpty(),
                Validator.PasswordMatch({ etPasswordConfirm.text }, R.string.authorization_pass_do_not_match)
            )
        )
        etPasswordConfirm.addValidators(
            listOf(
                Validator.NonEmpty(),
                Validator.PasswordMatch({ etPassword.text }, 0)
            )
        )

    }

    private fun observeVm() {
        // Bound to viewLifecycleOwner, so the observer is removed when the view is destroyed.
        vm.onRegister.observe(viewLifecycleOwner) {
            // One map, with the method set to the email login type name, is sent under two event
            // names.
            val map = HashMap<String, String>().apply { put("method", LoginType.email.name) }
            vm.logEvent("sign_up", map)
            vm.logEvent("ONB_SIGNUP_SUCCESS", map)
            navigateTo(this, HomeScreen())
        }
    }

    private fun validateForm(): Boolean {
        // Counts failing fields without short-circuiting, so every field is validated and shows
        // its error at once. For example, an empty first name plus a bad email gives fields = 2,
        // and the method returns false.
        var fields = 0
        if (!etFirstName.validate()) fields++ else etFirstName.clearError()
        if (!etLastName.validate()) fields++ else etLastName.clearError()
        if (!etEmail.validate()) fields++ else etEmail.clearError()
        if (!etPassword.validate()) fields++
        if (!etPasswordConfirm.validate()) fields++
        return fields == 0
    }

    // Errors are shown on the email field instead of a flashbar
    override fun showErrorInFlashBar(content: String, duration: Long): StandardFlashbar? {
        // Returning null tells callers that no flashbar was created.
        etEmail.setError(content)
        return null
    }
}
