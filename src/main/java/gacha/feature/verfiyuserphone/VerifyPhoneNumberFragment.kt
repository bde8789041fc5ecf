/*
 * Runs the phone verification step of checkout: the fragment reads a code from an OtpView and
 * sends it, together with the phone number from its arguments, to VerifyPhoneNumberViewModel. The
 * view model's status LiveData decides the result. The value "approved" opens a success dialog
 * whose buttons unwind the back stack and may move on to the review order payment screen. Any
 * other value shows the error styling and sets isVerifyPhoneNumberError. That flag is shared state
 * that a later tap on the code field reads in order to reset the error view.
 */
package gacha.feature.verfiyuserphone

import android.os.Bundle
import android.view.KeyEvent
import androidx.annotation.DrawableRes
import com.mukesh.OtpView
import com.raltevo.gacha.feature.revieworder.ErrorDialog
import com.raltevo.gacha.feature.revieworder.FragmentType
import com.meldavik.android.common.extension.clearText
import gacha.common.presentation.navigation.AddPhoneNumberScreen
import gacha.common.presentation.navigation.ReviewOrderScreen
import gacha.common.presentation.navigation.v2.ScreenWithTopBar
import gacha.common.presentation.navigation.v2.navigateTo
import gacha.common.presentation.ui.custom.AppButton
import gacha.common.presentation.ui.custom.AppImageView
import gacha.common.presentation.ui.custom.AppTextView
import gacha.common.presentation.ui.dialog.checkout.CheckoutSuccessDialog
import gacha.common.presentation.ui.frag.BaseTitleFrag
import gacha.common.presentation.ui.frag.getDrawable
import gacha.common.presentation.ui.toggleInvisible
import gacha.common.presentation.ui.toolbar.HasToolbar
import gacha.common.presentation.util.popUntilFragment
import gacha.feature.cart.R
import gacha.feature.cart.di.injectFeature
import org.koin.android.viewmodel.ext.android.viewModel

class VerifyPhoneNumberFragment : BaseTitleFrag<VerifyPhoneNumberViewModel>(), ScreenWithTopBar,
    HasToolbar {
    override var layoutId = R.layout.verify_phone_number_fragment
    override val vm: VerifyPhoneNumberViewModel by viewModel()
    /**
     * Read from the arguments on every access, so it is null when the fragment was not created
     * through newInstance.
     */
    private val phoneNumber: String? get() = arguments?.getString(ARG_PHONE_NUMBER)

    override fun onCreate(savedInstanceState: Bundle?) {
        // The feature's injection is loaded before the base onCreate runs, so its definitions
        // exist before the lazy vm delegate is first resolved.
        injectFeature()
        super.onCreate(savedInstanceState)
    }

    override val toolbarColor: Int = R.color.shop_theme_color
    override fun doOnViewCreated() {
        super.doOnViewCreated()
        val titleText = requireContext().getString(R.string.verification_code)
        setupTitleView(title = titleText, drawable = R.drawable.ic_back_shop)
        requireView().findViewById<AppTextView>(R.id.tv_sub_title).text =
            requireContext().getString(R.string.pleas_enter_the_6_digit_code, phoneNumber)
        setupUi()
    }

    companion object {
        const val TAG = "VerifyPhoneNumberFragment"
        private const val ARG_PHONE_NUMBER = "phoneNumber"
        /**
         * The number is kept in the arguments bundle, so it outlives a recreation of the fragment.
         */
        fun newInstance(phoneNumber: String): VerifyPhoneNumberFragment {
            val fragment = VerifyPhoneNumberFragment()
            fragment.arguments = Bundle().apply { putString(ARG_PHONE_NUMBER, phoneNumber) }
            return fragment
        }
    }

    /**
     * A null title clears the text, and a null drawable leaves the current back icon in place.
     */
    private fun setupTitleView(title: String?, @DrawableRes drawable: Int? = null) {
        layoutTitleText?.text = title
        drawable?.let {
            layoutTitleBack?.setImageResource(it)
        }
    }

    private fun setupUi() {
        requireView().findViewById<AppButton>(R.id.buttonContinue).setOnClickListener {
            val otp = requireView().findViewById<OtpView>(R.id.otp_view).text.toString()
            // Nothing is sent when the number is missing or the field is empty, but a code that
            // does not fill every box is still passed on.
            phoneNumber?.let {
                if (otp.isNotEmpty()) {
                    vm.verifyUserPhone(it, otp)
                }
            }
        }

        // Tapping the code field after a failed attempt resets the error state
        requireView().findViewById<OtpView>(R.id.otp_view).setOnClickListener {
            // Only acts after a rejected status, so tapping a field that holds a code without an
            // error does not wipe what was typed.
            if (vm.isVerifyPhoneNumberError.value == true) {
                requireView().findViewById<AppTextView>(R.id.tvCodeError)
                    .toggleInvisible(phoneNumber.isNullOrEmpty())
                requireView().findViewById<OtpView>(R.id.otp_view)
                    .setItemBackground(getDrawable(R.drawable.ic_otp_item))
                requireView().findViewById<OtpView>(R.id.otp_view).clearText()
                vm.isVerifyPhoneNumberError.value = false
            }
        }
        requireView().findViewById<OtpView>(R.id.otp_view)
            .setOnEditorActionListener { v, actionId, event ->
                if (event != null && event.keyCode != KeyEvent.KEYCODE_ENTER) {
                }
                // Returning false leaves the editor action to the view's default handling.
                return@setOnEditorActionListener false
            }
        // Clears the error look and the typed code, then calls verifyUserPhone with the number
        // alone and no code.
        requireView().findViewById<AppTextView>(R.id.resend_button).setOnClickListener {
            requireView().findViewById<AppTextView>(R.id.tvCodeError)
                .toggleInvisible(phoneNumber.isNullOrEmpty())
            requireView().findViewById<OtpView>(R.id.otp_view)
                .setItemBackground(getDrawable(R.drawable.ic_otp_item))
            requireView().findViewById<OtpView>(R.id.otp_view).clearText()
            phoneNumber?.let {
                vm.verifyUserPhone(it)
            }
        }
        requireView().findViewById<AppTextView>(R.id.edit_phone_number_button)?.setOnClickListener {
            onBackNavigation()
        }

        // Each error message opens a new dialog on the activity's fragment manager, and no dialog
        // is shown while the fragment is detached.
        vm.isError.observe(viewLifecycleOwner) { message ->
            activity?.let {
                ErrorDialog.newInstance(message)
                    .show(it.supportFragmentManager)
            }
        }
        vm.status.observe(viewLifecycleOwner) {
            // Only the exact string "approved" counts as success, and every other value is handled
            // as a rejected code.
            if (it == "approved") {
                vm.isVerifyPhoneNumberError.value = false
                activity?.let {
                    CheckoutSuccessDialog.newInstance {
                        this.description = it.getString(R.string.verfiy_phone_number_success)
                        this.actionText = R.string.finish_code
                        // Finishing unwinds the back stack first, then clears the verifyPhone
                        // preference and opens the payment step of the review order screen.
                        onAction = {
                            removeBackStack()
                            activity?.let {
                                vm.pref.verifyPhone = false
                                it.navigateTo(
                                    ReviewOrderScreen(
                                        fragmentType = FragmentType.CHECKOUT_REVIEW_ORDER_PAYMENT.value
                                    )
                                )
                            }
                        }
                        // Closing the dialog only unwinds the back stack, without clearing the
                        // preference or navigating on.
                        closeAction = {
                            removeBackStack()
                        }
                    }.show(it.supportFragmentManager)
                }
            } else {
                // Marks the boxes and shows the error text, and setting the flag lets the next tap
                // on the field restore the normal look.
                requireView().findViewById<OtpView>(R.id.otp_view)
                    .setItemBackground(getDrawable(R.drawable.ic_otp_view_error))
                requireView().findViewById<AppTextView>(R.id.tvCodeError).toggleInvisible(true)
                vm.isVerifyPhoneNumberError.value = true
            }
        }
    }

    /**
     * Sets the stored checkout index to 0 and passes the AddPhoneNumberScreen tag to
     * popUntilFragment. Both success dialog actions use it.
     */
    fun removeBackStack() {
        vm.pref.checkoutIndex = 0
        activity?.apply {
            supportFragmentManager?.popUntilFragment(
                AddPhoneNumberScreen().tag()
            )
        }
    }
}
