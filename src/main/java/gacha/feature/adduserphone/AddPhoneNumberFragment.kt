/*
 * Lets a user enter a phone number and asks the view model to check it, with +1 as the region
 * code. The input goes through a phone mask on the EditText. On tap, the number goes to
 * AddPhoneNumberViewModel. Its two LiveData fields drive what happens next: an error string opens
 * an ErrorDialog, and a verified number navigates to VerifyPhoneNumberScreen.
 */
package gacha.feature.adduserphone

import android.os.Bundle
import android.widget.EditText
import androidx.annotation.DrawableRes
import androidx.lifecycle.Observer
import com.github.vacxe.phonemask.PhoneMaskManager
import com.raltevo.gacha.feature.revieworder.ErrorDialog
import gacha.common.presentation.navigation.VerifyPhoneNumberScreen
import gacha.common.presentation.navigation.v2.ScreenWithTopBar
import gacha.common.presentation.navigation.v2.navigateTo
import gacha.common.presentation.ui.custom.AppButton
import gacha.common.presentation.ui.custom.AppTextView
import gacha.common.presentation.ui.frag.BaseTitleFrag
import gacha.common.presentation.ui.toggleInvisible
import gacha.common.presentation.ui.toolbar.HasToolbar
import gacha.feature.cart.R
import gacha.feature.cart.di.injectFeature
import org.koin.android.viewmodel.ext.android.viewModel

class AddPhoneNumberFragment : BaseTitleFrag<AddPhoneNumberViewModel>(), ScreenWithTopBar, HasToolbar {

    companion object {
        const val TAG = "AddPhoneNumberFragment"
        private const val US_PHONE_CODE = "+1"

        fun newInstance() = AddPhoneNumberFragment()
    }

    override val vm: AddPhoneNumberViewModel by viewModel()
    override var layoutId: Int = R.layout.add_phone_number_fragment
    /**
     * Feature injection runs before super.onCreate, ahead of any first read of the lazily resolved
     * vm.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        injectFeature()
        super.onCreate(savedInstanceState)
    }

    override val toolbarColor: Int = R.color.shop_theme_color

    override fun doOnViewCreated() {
        super.doOnViewCreated()

        setupTitleView(getString(R.string.send_code), R.drawable.ic_back_shop)
        setupUi()
    }

    /**
     * When resId is null, the back icon already in the layout is left unchanged.
     */
    private fun setupTitleView(title : String, @DrawableRes resId: Int? = null){
        layoutTitleText?.text = title

        resId?.let {
            layoutTitleBack?.setImageResource(resId)
        }
    }


    private fun setupUi() {

        // The manager stays bound to etPhoneNumber, and the click listener reads the current value
        // from it.
        val manager = PhoneMaskManager().withMask(" (###) ###-####").withRegion(US_PHONE_CODE)
            .bindTo(view!!.findViewById<EditText>(R.id.etPhoneNumber))

        view!!.findViewById<AppButton>(R.id.buttonVerfiy).setOnClickListener {
            val phone = manager.phone
            // The length check runs after the empty check, so it decides the final state of the
            // error label.
            view!!.findViewById<AppTextView>(R.id.tvPhoneNumberError).toggleInvisible(phone.isNullOrEmpty())
            view!!.findViewById<AppTextView>(R.id.tvPhoneNumberError).toggleInvisible(phone.length < 10)
            // Only a value of at least 10 characters is sent. A value starting with +1 is sent as
            // is; otherwise +1 is put in front, so 5551234567 becomes +15551234567.
            if (phone.isNotEmpty() && phone.length >= 10) {
                if (phone.startsWith(US_PHONE_CODE)) {
                    vm.verifyUserPhone(phone)
                } else vm.verifyUserPhone("$US_PHONE_CODE$phone")
            }
        }

        // An error dialog is shown only while the fragment has an activity.
        vm.isError.observe(viewLifecycleOwner, Observer { s ->
            activity?.let { act ->
                ErrorDialog.newInstance(s).show(act.supportFragmentManager)
            }
        })

        // Each verified number posted by the view model opens the verification screen with that
        // number.
        vm.verifiedPhoneNumber.observe(viewLifecycleOwner, Observer {
            activity?.navigateTo(VerifyPhoneNumberScreen(phoneNumber = it))
        })
    }

}
