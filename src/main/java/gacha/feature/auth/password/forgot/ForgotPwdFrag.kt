/*
 * Shows a full-screen form where the user enters an email to recover their password. The email
 * field gets a valid-email validator and a done IME action, and the button validates before
 * calling the view model. The fragment observes the view model's success event to show a
 * confirmation dialog that closes the screen. Events are logged both when the screen opens and
 * after a successful submit.
 */
package gacha.feature.auth.password.forgot

import android.view.inputmethod.EditorInfo
import androidx.lifecycle.Observer
import gacha.common.presentation.navigation.v2.FullScreen
import gacha.common.presentation.ui.custom.Validator
import gacha.common.presentation.ui.custom.addValidator
import gacha.common.presentation.ui.custom.validate
import gacha.common.presentation.ui.dialog.checkout.SuccessDialog
import gacha.common.presentation.ui.frag.BaseTitleFrag
import gacha.feature.auth.R
import kotlinx.android.synthetic.main.frag_pwd_forot.*
import org.koin.android.viewmodel.ext.android.getViewModel

class ForgotPwdFrag : BaseTitleFrag<ForgotPwdViewModel>(), FullScreen {
    companion object {
        const val TAG = "ForgotPwdFrag"
        fun newInstance(): ForgotPwdFrag {
            return ForgotPwdFrag()
        }
    }

    override val vm: ForgotPwdViewModel by lazy { getViewModel<ForgotPwdViewModel>() }
    override var layoutId = R.layout.frag_pwd_forot

    override fun doOnViewCreated() {
        super.doOnViewCreated()
        setUI()
        vm.logEvent("ONB_FORGOT_PASSWORD_TAPPED")
        // Observation starts once the view exists, so success events are bound to the view
        // lifecycle owner.
        observe()
    }

    private fun setUI() {
        layoutTitleText?.text = getString(R.string.authorization_forgot_password)
        fragmentForgotPasswordEmail.setImeType(EditorInfo.IME_ACTION_DONE)
        fragmentForgotPasswordButton.setOnClickListener { validateInput() }
        fragmentForgotPasswordEmail.addValidator(
            Validator.ValidEmail(R.string.authorization_invalid_email)
        )
    }

    private fun validateInput() {
        val email = fragmentForgotPasswordEmail.text

        // A recovery request is sent only when validation passes; otherwise nothing happens here.
        when {
            fragmentForgotPasswordEmail.validate() -> {
                fragmentForgotPasswordEmail.clearError()
                vm.recoverCustomer(email)
            }
        }
    }

    private fun observe() {
        vm.onRecoverCustomerSuccess.observe(viewLifecycleOwner, Observer {
            // The dialog is shown only while attached to an activity, but the submit event below
            // is logged either way.
            activity?.let {
                SuccessDialog.newInstance {
                    description = it.getString(R.string.authorization_link_has_been_sent)
                    // Closing the dialog backs out of this screen.
                    closeAction = { activity?.onBackPressed() }
                }.show(it.supportFragmentManager)
            }
            vm.logEvent("ONB_FORGOT_PASSWORD_SUBMIT")
        })
    }
}
