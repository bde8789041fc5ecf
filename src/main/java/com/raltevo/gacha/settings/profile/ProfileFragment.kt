/*
 * Shows the profile edit screen. Fields are prefilled from the stored user, and Save builds a
 * Shopify customer update and passes it to the view model. When the view model's update event
 * fires, the stored user's names are copied from the fields and the screen navigates back. The
 * email field is shown disabled and is never put into the update input.
 */
package com.raltevo.gacha.settings.profile

import android.os.Bundle
import com.shopify.buy3.Storefront
import com.raltevo.gacha.settings.R
import com.raltevo.gacha.settings.di.injectFeature
import gacha.common.presentation.ui.frag.BaseTitleFrag
import gacha.common.presentation.ui.toolbar.HasToolbar
import gacha.common.presentation.navigation.v2.ScreenWithTopBar
import kotlinx.android.synthetic.main.fragment_profile.view.*
import org.koin.android.viewmodel.ext.android.viewModel

class ProfileFragment : BaseTitleFrag<ProfileViewModel>(),HasToolbar,
    ScreenWithTopBar {

    override val vm by viewModel<ProfileViewModel>()
    override var layoutId = R.layout.fragment_profile
    override val toolbarColor = R.color.settings_theme_color

    companion object {
        const val TAG = "ProfileFragment"

        fun newInstance() = ProfileFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        injectFeature()
        super.onCreate(savedInstanceState)
    }

    override fun doOnViewCreated() {
        super.doOnViewCreated()
        init()
        observe()
    }

    /**
     * Uses view!!, so it may only run while the fragment's view exists, as it does when called
     * from doOnViewCreated.
     */
    private fun init() {
        layoutTitleBack?.setImageResource(R.drawable.ic_back_settings)
        layoutTitleText?.text = getString(R.string.settings_profile)

        view!!.fragmentProfileEmail.setInputFieldEnabled(false)
        view!!.fragmentProfileEmail.setText(vm.pref.user?.email)
        view!!.fragmentProfileFirstName.setText(vm.pref.user?.name)
        view!!.fragmentProfileLastName.setText(vm.pref.user?.lastName)

        view!!.fragmentProfileEmail.setEditTextBackground(R.drawable.bg_curved_disabled)
        view!!.fragmentProfileConfirmPassword.setHint(getString(R.string.authorization_confirm_new_password))

        view!!.fragmentProfilePassword.setIcons(R.drawable.ic_show_blue, R.drawable.ic_hide_blue)
        view!!.fragmentProfileConfirmPassword.setIcons(R.drawable.ic_show_blue, R.drawable.ic_hide_blue)

        view!!.fragmentProfileConfirmPassword.setBackgroundResource(R.drawable.bg_et_settings)

        view!!.fragmentProfileCancel.setOnClickListener {
            onBackNavigation()
        }

        view!!.fragmentProfileSave.setOnClickListener {
            val input = Storefront.CustomerUpdateInput()
                .setFirstName(view!!.fragmentProfileFirstName.text)
                .setLastName(view!!.fragmentProfileLastName.text)

            // Both fields filled and equal sends the password. Both filled but different, or only
            // the first filled, shows the mismatch error and sends nothing. An empty first field
            // sends names only, even if the confirmation holds text.
            if (view!!.fragmentProfilePassword.text.length > 0 && view!!.fragmentProfileConfirmPassword.text.length > 0) {
                if (view!!.fragmentProfilePassword.text == view!!.fragmentProfileConfirmPassword.text) {
                    input.setPassword(view!!.fragmentProfilePassword.text)
                    vm.updateCustomer(input)
                } else {
                    view!!.fragmentProfilePassword.setError(getString(gacha.feature.auth.R.string.authorization_pass_do_not_match))
                }
            } else if (view!!.fragmentProfilePassword.text.length > 0 && view!!.fragmentProfileConfirmPassword.text.isEmpty()) {
                view!!.fragmentProfilePassword.setError(getString(gacha.feature.auth.R.string.authorization_pass_do_not_match))
            } else {
                vm.updateCustomer(input)
            }
        }
    }

    private fun observe() {
        // Fires after an update completes. Names are read from the fields at this moment, not from
        // the sent input. If no user is stored, it stays null and the screen still closes.
        vm.onProfileUpdate.observe(viewLifecycleOwner, {
            val user = vm.pref.user
            user?.name = view!!.fragmentProfileFirstName.text
            user?.lastName = view!!.fragmentProfileLastName.text

            // Assigned back so the edited names are kept in pref.
            vm.pref.user = user

            onBackNavigation()
        })
    }

}
