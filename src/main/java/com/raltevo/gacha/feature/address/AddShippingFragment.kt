/*
 * Shows an eight-field US address form whose look, prefilled data and save action depend on the
 * Type passed to the constructor. doOnViewCreated styles the form, sets listeners and validators,
 * subscribes to the view model's LiveData and starts the state-list fetch; onStart may then clear
 * the fields. On Continue, all fields are validated, a MailingAddressInput is built and, depending
 * on Type, the address is added, added as default, updated, or passed to the review order screen.
 * The view model's result events then drive navigation back, and for SHOP_SHIPPING_NEW they first
 * trigger a call that sets the checkout's shipping address.
 */
package com.raltevo.gacha.feature.address

import android.os.Bundle
import androidx.lifecycle.Observer
import com.shopify.buy3.Storefront
import com.raltevo.gacha.feature.address.di.injectFeature
import com.raltevo.gacha.feature.revieworder.FragmentType
import gacha.common.data.model.states.ProvincesItem
import gacha.common.presentation.navigation.ReviewOrderScreen
import gacha.common.presentation.navigation.v2.ScreenWithTopBar
import gacha.common.presentation.navigation.v2.navigateTo
import gacha.common.presentation.ui.custom.Validator
import gacha.common.presentation.ui.custom.addValidator
import gacha.common.presentation.ui.custom.validate
import gacha.common.presentation.ui.frag.BaseTitleFrag
import gacha.common.presentation.ui.picker.text.TextPickerSheet
import gacha.common.presentation.ui.toolbar.HasToolbar
import kotlinx.android.synthetic.main.fragment_add_shipping.*
import org.koin.android.viewmodel.ext.android.viewModel

/**
 * Theme index given to each field's setTheme when a shop variant is shown.
 */
private const val SHOP_THEME_INDEX = 2

class AddShippingFragment(private val type: Type) : BaseTitleFrag<AddShippingViewModel>(),
                                                    HasToolbar,
                                                    ScreenWithTopBar {

    /**
     * The six form variants; value is the integer form that the integer newInstance maps back
     * through fromInt.
     */
    enum class Type(val value: Int) {
        SETTINGS_ADD(0),
        SETTINGS_UPDATE(1),
        SHOP_SHIPPING(2),
        SHOP_BILLING(3),
        SHOP_SHIPPING_NEW(4),
        SHOP_BILLING_NEW(5),
        ;

        companion object {
            /**
             * Returns the first entry with a matching value; an unknown number such as 6 has no
             * match, so first throws NoSuchElementException.
             */
            fun fromInt(value: Int) = Type.values().first { it.value == value }
        }
    }

    /**
     * Existing address: prefilled by setAddress for SHOP_SHIPPING and SETTINGS_UPDATE, edited in
     * place for SETTINGS_UPDATE, and sent as the shipping address for SHOP_BILLING_NEW.
     */
    var address: Storefront.MailingAddress? = null
    /**
     * paymentInfo, vaultToken and googlePayToken are read only when SHOP_BILLING_NEW forwards them
     * to ReviewOrderScreen.
     */
    var paymentInfo: String? = ""
    var vaultToken: String? = ""
    var googlePayToken: String? = null

    companion object {
        const val TAG_ADD: String = "AddShipping"
        const val TAG_BILL: String = "AddBilling"

        fun newInstance(type: Type) =
            AddShippingFragment(type)

        fun newInstance(address: Storefront.MailingAddress, type: Type): AddShippingFragment {
            val newFragment = AddShippingFragment(type)
            newFragment.address = address
            return newFragment
        }

        /**
         * Used when the variant arrives as an integer; type goes through Type.fromInt, so it must
         * equal one of the enum values.
         */
        fun newInstance(
            type: Int,
            selectedAddress: Storefront.MailingAddress?,
            paymentInfo: String?,
            vaultToken: String?,
            googlePayToken: String? = null,
        ): AddShippingFragment {
            val newFragment = AddShippingFragment(Type.fromInt(type))
            newFragment.address = selectedAddress
            newFragment.paymentInfo = paymentInfo
            newFragment.vaultToken = vaultToken
            newFragment.googlePayToken = googlePayToken
            return newFragment
        }
    }

    /**
     * Only SHOP_BILLING and SHOP_SHIPPING get the shop colour; SHOP_SHIPPING_NEW and
     * SHOP_BILLING_NEW fall to else and get the settings colour, even though init gives their
     * fields the shop theme.
     */
    override val toolbarColor: Int = when (type) {
        Type.SETTINGS_ADD -> R.color.settings_theme_color
        Type.SHOP_BILLING -> R.color.shop_theme_color
        Type.SHOP_SHIPPING -> R.color.shop_theme_color
        else -> R.color.settings_theme_color
    }

    override val vm: AddShippingViewModel by viewModel()

    override var layoutId = R.layout.fragment_add_shipping

    override fun onCreate(savedInstanceState: Bundle?) {
        // Loads this feature's Koin module before super.onCreate, so the definition exists by the
        // time the viewModel delegate first resolves vm.
        injectFeature()
        super.onCreate(savedInstanceState)
    }

    /**
     * init styles the form and sets listeners; observe subscribes before getTheStates starts the
     * fetch, whose result arrives through onAddressStates.
     */
    override fun doOnViewCreated() {
        super.doOnViewCreated()
        init()
        observe()
        getTheStates()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, after doOnViewCreated. With no address, or one whose responseData
        // is null or empty, all eight fields are emptied, including any text typed before the
        // fragment was last stopped.
        val addressEmpty = address?.responseData.isNullOrEmpty()
        if (address == null || addressEmpty) {
            fragmentAddShippingFirstName.setText("")
            fragmentAddShippingLastName.setText("")
            fragmentAddAddress1Street.setText("")
            fragmentAddAddress2Apt.setText("")
            fragmentAddCity.setText("")
            fragmentAddState.setText("")
            fragmentAddZip.setText("")
            fragmentAddPhone.setText("")
        }
    }

    private fun init() {
        // Caps the ZIP field at five characters; the country sent is always US.
        fragmentAddZip.setMaxLength(5)

        // Every branch sets the title, button text, back icon and button styles. Only
        // SHOP_SHIPPING and the else branch prefill from address, and only the four SHOP_ variants
        // apply the shop field theme.
        when (type) {
            Type.SHOP_BILLING -> {
                layoutTitleText?.text = getString(R.string.add_shipping)
                setShopTheme()
                fragmentAddShippingContinue.text = getString(R.string.continue_checkout)

                layoutTitleBack?.setImageResource(R.drawable.ic_back_shop)
                fragmentAddShippingContinue.setBackgroundResource(R.drawable.bg_button_shop_small)
                fragmentAddShippingCancel.setBackgroundResource(R.drawable.bg_button_shop_neutral_small)
                fragmentAddShippingCancel.setTextAppearance(requireContext(), R.style.TA_AvenirHeavy_12_Settings)
            }
            Type.SHOP_BILLING_NEW -> {
                layoutTitleText?.text = getString(R.string.add_billing)
                setShopTheme()
                fragmentAddShippingContinue.text = getString(R.string.continue_checkout)

                layoutTitleBack?.setImageResource(R.drawable.ic_back_shop)
                fragmentAddShippingContinue.setBackgroundResource(R.drawable.bg_button_shop_small)
                fragmentAddShippingCancel.setBackgroundResource(R.drawable.bg_button_shop_neutral_small)
                fragmentAddShippingCancel.setTextAppearance(requireContext(), R.style.TA_AvenirHeavy_12_Settings)
            }
            Type.SHOP_SHIPPING_NEW -> {
                layoutTitleText?.text = getString(R.string.add_shipping)
                setShopTheme()
                fragmentAddShippingContinue.text = getString(R.string.continue_checkout)

                layoutTitleBack?.setImageResource(R.drawable.ic_back_shop)
                fragmentAddShippingContinue.setBackgroundResource(R.drawable.bg_button_shop_small)
                fragmentAddShippingCancel.setBackgroundResource(R.drawable.bg_button_shop_neutral_small)
                fragmentAddShippingCancel.setTextAppearance(requireContext(), R.style.TA_AvenirHeavy_12_Settings)
            }
            Type.SHOP_SHIPPING -> {
                setAddress()
                layoutTitleText?.text = getString(R.string.shipping)
                setShopTheme()
                fragmentAddShippingContinue.text = getString(R.string.continue_checkout)

                layoutTitleBack?.setImageResource(R.drawable.ic_back_shop)
                fragmentAddShippingContinue.setBackgroundResource(R.drawable.bg_button_shop_small)
                fragmentAddShippingCancel.setBackgroundResource(R.drawable.bg_button_shop_neutral_small)
                fragmentAddShippingCancel.setTextAppearance(requireContext(), R.style.TA_AvenirHeavy_12_Settings)
            }
            Type.SETTINGS_ADD -> {
                layoutTitleText?.text = getString(R.string.shipping)
                fragmentAddShippingContinue.text = getString(R.string.add_shipping_save)

                layoutTitleBack?.setImageResource(R.drawable.ic_back_settings)
                fragmentAddShippingContinue.setBackgroundResource(R.drawable.bg_primary_button_settings_small)
                fragmentAddShippingCancel.setBackgroundResource(R.drawable.bg_button_neutral_settings_small)
                fragmentAddShippingCancel.setTextAppearance(requireContext(), R.style.TA_AvenirHeavy_12_ShopLight)
            }
            else -> {
                // Reached only by SETTINGS_UPDATE, the one Type not listed above.
                setAddress()
                layoutTitleText?.text = getString(R.string.shipping)
                fragmentAddShippingContinue.text = getString(R.string.add_shipping_save)

                layoutTitleBack?.setImageResource(R.drawable.ic_back_settings)
                fragmentAddShippingContinue.setBackgroundResource(R.drawable.bg_primary_button_settings_small)
                fragmentAddShippingCancel.setBackgroundResource(R.drawable.bg_button_neutral_settings_small)
                fragmentAddShippingCancel.setTextAppearance(requireContext(), R.style.TA_AvenirHeavy_12_ShopLight)
            }
        }
        // Nothing happens unless every field passes. Country is always set to US; the other fields
        // come straight from the form.
        fragmentAddShippingContinue.setOnClickListener {
            if (validForm()) {
                val input = Storefront.MailingAddressInput()
                    .setAddress1(fragmentAddAddress1Street.text)
                    .setAddress2(fragmentAddAddress2Apt.text)
                    .setCity(fragmentAddCity.text)
                    .setCountry("US")
                    .setFirstName(fragmentAddShippingFirstName.text)
                    .setLastName(fragmentAddShippingLastName.text)
                    .setPhone(fragmentAddPhone.text)
                    .setProvince(fragmentAddState.text)
                    .setZip(fragmentAddZip.text)

                when (type) {
                    // SHOP_BILLING saves the form as an ordinary address without making it the
                    // default; the result arrives in onAddShipping.
                    Type.SHOP_BILLING -> vm.addShipping(input)

                    Type.SHOP_BILLING_NEW -> {
                        // Nothing is saved here. The stored address becomes the shipping address,
                        // the form becomes the billing address, and the payment values set through
                        // newInstance go along to the review screen.
                        navigateTo(
                            ReviewOrderScreen(
                                shippingAddress = address,
                                billingAddress = input,
                                paymentInfo = paymentInfo,
                                googlePayToken = googlePayToken,
                                vaultId = vaultToken,
                                fragmentType = FragmentType.CHECKOUT_REVIEW_ORDER.value,
                            )
                        )
                    }

                    Type.SHOP_SHIPPING_NEW -> {
                        // Saves the form as the default address; observe then also sets it on the
                        // checkout before going back.
                        vm.addShipping(input, true)
                    }

                    Type.SHOP_SHIPPING -> {
                        // SHOP_SHIPPING and SETTINGS_ADD also save as default, and observe simply
                        // goes back.
                        vm.addShipping(input, true)
                    }

                    Type.SETTINGS_ADD -> vm.addShipping(input, true)

                    else -> {
                        // SETTINGS_UPDATE edits the existing address by its id; if address is
                        // null, the click does nothing.
                        address?.let { vm.updateShippingAddress(it, input) }
                    }
                }
            }
        }
        fragmentAddShippingCancel.setOnClickListener { onBackNavigation() }

        fragmentAddShippingFirstName.addValidator(Validator.NonEmpty(R.string.empty_field))
        fragmentAddShippingLastName.addValidator(Validator.NonEmpty(R.string.empty_field))
        fragmentAddAddress1Street.addValidator(Validator.NonEmpty(R.string.empty_field))
        fragmentAddCity.addValidator(Validator.NonEmpty(R.string.empty_field))
        fragmentAddState.addValidator(Validator.NonEmpty(R.string.empty_field))
        fragmentAddZip.addValidator(Validator.NonEmpty(R.string.empty_field))
        fragmentAddPhone.addValidator(Validator.ValidPhone(R.string.error_phone))
    }

    /**
     * Counts the failed fields and is true only when the count is 0. Adding instead of chaining &&
     * calls validate on all seven fields, so each invalid one shows its error at once; for
     * example, an empty last name and a bad phone give 0 + 1 + 1 = 2, so the result is false.
     */
    private fun validForm(): Boolean {
        return 0 == 0 +
            (if (!fragmentAddShippingFirstName.validate()) 1 else 0) +
            (if (!fragmentAddShippingLastName.validate()) 1 else 0) +
            (if (!fragmentAddAddress1Street.validate()) 1 else 0) +
            (if (!fragmentAddCity.validate()) 1 else 0) +
            (if (!fragmentAddState.validate()) 1 else 0) +
            (if (!fragmentAddZip.validate()) 1 else 0) +
            (if (!fragmentAddPhone.validate()) 1 else 0)
    }

    /**
     * Turns the fetched provinces into a tap-to-pick list for the state field; a null name shows
     * as an empty entry.
     */
    private fun setupStateLabel(statesList: List<ProvincesItem>) {
        fragmentAddState.setupFocus()
        val values = statesList.map { it.name.orEmpty() }
        // Held by the click closure, so each new sheet starts at the last picked index; it is 0
        // before any pick.
        var selectedValue = 0
        fragmentAddState.setOnClickListener {
            val sheet = TextPickerSheet.create(values, values.size - 1, 0, selectedValue) {
                // A result of -1 leaves the text and the stored index unchanged; focus is removed
                // in every case.
                onDone = { new ->
                    if (new != -1) {
                        selectedValue = new
                        this@AddShippingFragment.fragmentAddState.setText(values[new])
                    }
                    this@AddShippingFragment.fragmentAddState.removeFocus()
                }
            }
            sheet.show(childFragmentManager)
        }
    }

    private fun observe() {
        // Rebuilds the input from the current field values, the same way as the Continue click,
        // because the event carries only a Boolean.
        vm.onAddShipping.observe(viewLifecycleOwner, Observer {
            val input = Storefront.MailingAddressInput()
                .setAddress1(fragmentAddAddress1Street.text)
                .setAddress2(fragmentAddAddress2Apt.text)
                .setCity(fragmentAddCity.text)
                .setCountry("US")
                .setFirstName(fragmentAddShippingFirstName.text)
                .setLastName(fragmentAddShippingLastName.text)
                .setPhone(fragmentAddPhone.text)
                .setProvince(fragmentAddState.text)
                .setZip(fragmentAddZip.text)

            // SHOP_SHIPPING_NEW waits for the checkout update and goes back from
            // onUpdateCheckoutShippingAddress; every other Type goes back at once.
            when (type) {
                Type.SHOP_BILLING -> onBackNavigation()
                Type.SHOP_SHIPPING_NEW -> {
                    vm.updateCheckoutShippingAddress(input)
                }
                else -> onBackNavigation()
            }
        })
        vm.onUpdateShippingAddress.observe(viewLifecycleOwner, Observer { onBackNavigation() })
        vm.onUpdateCheckoutShippingAddress.observe(viewLifecycleOwner, Observer { onBackNavigation() })

        // Each posted list replaces the state field's click listener through setupStateLabel.
        vm.onAddressStates.observe(viewLifecycleOwner, Observer { setupStateLabel(it as MutableList<ProvincesItem>) })
    }

    /**
     * Applies SHOP_THEME_INDEX to all eight fields; each SHOP_ branch of init calls it.
     */
    private fun setShopTheme() {
        fragmentAddShippingFirstName.setTheme(SHOP_THEME_INDEX)
        fragmentAddShippingLastName.setTheme(SHOP_THEME_INDEX)
        fragmentAddAddress1Street.setTheme(SHOP_THEME_INDEX)
        fragmentAddAddress2Apt.setTheme(SHOP_THEME_INDEX)
        fragmentAddCity.setTheme(SHOP_THEME_INDEX)
        fragmentAddState.setTheme(SHOP_THEME_INDEX)
        fragmentAddZip.setTheme(SHOP_THEME_INDEX)
        fragmentAddPhone.setTheme(SHOP_THEME_INDEX)
    }

    /**
     * Copies the stored address into the fields; with no address, the fields keep whatever they
     * hold.
     */
    private fun setAddress() {
        if (address != null) {
            fragmentAddShippingFirstName.setText(address!!.firstName)
            fragmentAddShippingLastName.setText(address!!.lastName)
            fragmentAddAddress1Street.setText(address!!.address1)
            fragmentAddAddress2Apt.setText(address!!.address2)
            fragmentAddCity.setText(address!!.city)
            fragmentAddState.setText(address!!.province)
            fragmentAddZip.setText(address!!.zip)
            fragmentAddPhone.setText(address!!.phone)
        }
    }

    /**
     * Starts the asynchronous fetch and returns nothing; the list arrives through onAddressStates.
     */
    private fun getTheStates() {
        vm.getAddressStates()
    }
}
