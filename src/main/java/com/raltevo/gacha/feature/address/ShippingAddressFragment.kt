/*
 * Shows the user's saved shipping addresses, either from settings or as a checkout step, and lets
 * them pick, edit, add or delete one. Setup in doOnViewCreated builds the list and buttons, starts
 * observing the view model and requests the addresses, which come back through onGetAddress and
 * refill the adapter. In checkout, Continue sends the chosen address to the view model, and a true
 * onUpdateAddress leads to the payment-method screen or, when a payment token is present, straight
 * to order review. The selectedAddress and addressSelected fields are shared by the list observer,
 * the adapter callbacks and the buttons, and the type getter reads addressSelected.
 */
package com.raltevo.gacha.feature.address

import android.os.Bundle
import android.widget.Toast

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.shopify.buy3.Storefront
import com.raltevo.gacha.feature.address.di.injectFeature
import com.raltevo.gacha.feature.revieworder.FragmentType
import com.meldavik.android.common.extension.visible

import gacha.common.presentation.navigation.AddEditPaymentMethodScreen
import gacha.common.presentation.navigation.AddShippingScreen
import gacha.common.presentation.navigation.ReviewOrderScreen
import gacha.common.presentation.navigation.v2.ScreenWithTopBar
import gacha.common.presentation.navigation.v2.navigateTo
import gacha.common.presentation.ui.adapter.MarginItemDecoration
import gacha.common.presentation.ui.frag.BaseTitleFrag
import gacha.common.presentation.ui.toolbar.HasToolbar
import gacha.common.presentation.util.popUntilFragment

import kotlinx.android.synthetic.main.fragment_shipping_address.*

import org.koin.android.viewmodel.ext.android.getViewModel

/**
 * fromSettings switches icons, colors, buttons and navigation between the settings and checkout
 * flows, while paymentInfo and googlePaymentToken are only passed on to later screens.
 */
class ShippingAddressFragment(
    private val fromSettings: Boolean = false,
    private val paymentInfo: String? = null,
    private val googlePaymentToken: String? = null
) : BaseTitleFrag<ShippingAddressViewModel>(), ShippingAddressAdapter.Listener, HasToolbar,
    ScreenWithTopBar {

    /**
     * Lazy, so getViewModel first runs on first use, which comes after onCreate has called
     * injectFeature.
     */
    override val vm: ShippingAddressViewModel by lazy {
        getViewModel()
    }

    override var layoutId: Int = R.layout.fragment_shipping_address

    override val toolbarColor: Int =
        if (fromSettings) R.color.settings_theme_color else R.color.shop_theme_color

    private lateinit var adapter: ShippingAddressAdapter
    /**
     * Set by a tap, an edit or checkout preselection, and cleared by Add New and by each checkout
     * reload; Continue only proceeds while it is true.
     */
    private var addressSelected = false
    /**
     * Added with each view and removed with it, so a view made again does not add a second one.
     */
    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null
    /**
     * Assigned only by the addressSelected callback or by checkout preselection of the default
     * address.
     */
    private lateinit var selectedAddress: Storefront.MailingAddress

    /**
     * Example: in settings, tapping edit first gives SETTINGS_UPDATE and Add New gives
     * SETTINGS_ADD; in checkout the result is always SHOP_SHIPPING_NEW.
     */
    private val type: AddShippingFragment.Type
        get() = if (fromSettings) {
            if (addressSelected) {
                AddShippingFragment.Type.SETTINGS_UPDATE
            } else {
                AddShippingFragment.Type.SETTINGS_ADD
            }
        } else {
            AddShippingFragment.Type.SHOP_SHIPPING_NEW
        }

    companion object {
        const val TAG = "ShippingAddressFragment"

        fun newInstance(
            fromSettings: Boolean,
            paymentInfo: String? = null,
            paymentToken: String?
        ): ShippingAddressFragment {
            return ShippingAddressFragment(
                fromSettings = fromSettings,
                paymentInfo = paymentInfo,
                googlePaymentToken =  paymentToken
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so the feature's injections are in place before anything
        // resolves the view model.
        injectFeature()
        super.onCreate(savedInstanceState)
    }

    override fun doOnViewCreated() {
        super.doOnViewCreated()
        init()
        observe()
        // Reload the addresses whenever this fragment is back on top of the stack
        backStackListener = FragmentManager.OnBackStackChangedListener {
            val fm=activity?.supportFragmentManager
            if(fm!=null){
                // The last fragment is checked only while there are fewer entries than fragments:
                // 2 entries and 3 fragments checks index 2, but 3 and 3 gives null and no reload.
                val currentFrag=if(fm.backStackEntryCount>=0 && fm.backStackEntryCount< fm.fragments.size){
                    fm.fragments[fm.fragments.size-1]
                }else null
                // The class name is compared ignoring case, so any ShippingAddressFragment on top
                // triggers the reload.
                if(currentFrag?.javaClass?.simpleName.equals(ShippingAddressFragment::class.java.simpleName,true)){
                    vm.getAddresses()
                }
            }
        }
        // Registered on parentFragmentManager and removed from the same manager in onDestroyView.
        parentFragmentManager.addOnBackStackChangedListener(backStackListener!!)
        // First load for this view; later loads come from the back stack listener.
        vm.getAddresses()
    }

    override fun onDestroyView() {
        backStackListener?.let { parentFragmentManager.removeOnBackStackChangedListener(it) }
        super.onDestroyView()
    }

    private fun observe() {
        vm.onGetAddress.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                val addresses = it.addresses
                if (addresses != null) {
                    listAddress.visible()
                    listAddress.adapter = adapter
                    // The default address id drives the highlighted row.
                    adapter.selectedAddressId = it.defaultAddressId
                    adapter.listener = this
                    // Settings rows use the settings icons; checkout rows hide the edit button.
                    adapter.fromSettings = fromSettings
                    adapter.addressList = addresses
                    // In checkout the default address is preselected, so Continue works without a
                    // tap. A choice made before the reload is dropped with the list it came from,
                    // so a deleted address is never sent.
                    if (!fromSettings) {
                        addressSelected = false
                        for (address in addresses) {
                            // Ids are compared as strings; if several rows matched, the last one
                            // would stay selected.
                            if (address.node.id.toString() == it.defaultAddressId) {
                                selectedAddress = address.node
                                addressSelected = true
                            }
                        }
                    }
                    // With exactly one address and no default id, that address is made the default
                    // through the view model.
                    if(addresses.size==1&&it.defaultAddressId.isEmpty()){
                        addresses.first().node?.id?.run {
                            vm.updateDefaultAddress(this)
                        }
                    }
                    // Called after every adapter property is set so the list redraws once with the
                    // new state.
                    adapter.notifyDataSetChanged()
                }
            }
        })
        vm.onUpdateAddress.observe(viewLifecycleOwner, Observer {
            if (it) {
                // With no token the user still has to pick a payment method; otherwise order
                // review is next.
                if (googlePaymentToken.isNullOrEmpty()) {
                    navigateTo(
                        AddEditPaymentMethodScreen(
                            address = selectedAddress
                        )
                    )
                } else {
                    // The billing address is a copy of the selected shipping address, built field
                    // by field as an input object.
                    val args = Storefront.MailingAddressInput()
                        .setAddress1(selectedAddress.address1)
                        .setAddress2(selectedAddress.address2)
                        .setCity(selectedAddress.city)
                        .setCountry(selectedAddress.country)
                        .setFirstName(selectedAddress.firstName)
                        .setLastName(selectedAddress.lastName)
                        .setPhone(selectedAddress.phone)
                        .setProvince(selectedAddress.province)
                        .setZip(selectedAddress.zip)
                    navigateTo(
                        ReviewOrderScreen(
                            shippingAddress = selectedAddress,
                            billingAddress = args,
                            paymentInfo = paymentInfo,
                            googlePayToken = googlePaymentToken,
                            fragmentType = FragmentType.CHECKOUT_REVIEW_ORDER.value
                        )
                    )
                }
            }
        })
    }

    private fun init() {
        layoutTitleText?.text = getString(R.string.shipping)
        adapter = ShippingAddressAdapter()
        listAddress.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        listAddress.addItemDecoration(
            MarginItemDecoration(
                resources.getDimension(R.dimen.list_item_vertical_margin).toInt()
            )
        )
        layoutTitleBack?.setImageResource(if (fromSettings) R.drawable.ic_back_settings else R.drawable.ic_back_orange)
        buttonAddNewAddress.setOnClickListener {
            // Cleared first so type resolves to SETTINGS_ADD in settings; checkout also forwards
            // the payment data.
            addressSelected = false
            if (fromSettings) {
                navigateTo(
                    screen = AddShippingScreen(
                        type = type.value
                    )
                )
            } else {
                navigateTo(
                    screen = AddShippingScreen(
                        type = type.value,
                        paymentInfo = paymentInfo,
                        googlePayToken = googlePaymentToken
                    )
                )
            }
        }
        // Checkout writes step 2 without a token and step 3 with one; onBackNavigation sets it
        // back to 1.
        if (!fromSettings) {
            if (googlePaymentToken.isNullOrEmpty()) {
                vm.pref.checkoutIndex = 2
            } else {
                vm.pref.checkoutIndex = 3
            }
        }
        if (!fromSettings) {
            containerShopButtons.visible()
            buttonContinue.setOnClickListener {
                if (addressSelected) {
                    vm.updateCheckoutSelectedAddress(selectedAddress)
                } else {
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.please_select_address),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            buttonBack.setOnClickListener {
                // Pops the stack back to the review-order fragment whose tag uses the payment
                // review type.
                parentFragmentManager.popUntilFragment(
                    ReviewOrderScreen(
                        fragmentType = FragmentType.CHECKOUT_REVIEW_ORDER_PAYMENT.value
                    ).tag()
                )
            }
        }
    }

    override fun editAddress(address: Storefront.MailingAddress) {
        // Marks a selection so type becomes SETTINGS_UPDATE in settings; in checkout type stays
        // SHOP_SHIPPING_NEW.
        addressSelected = true
        navigateTo(
            screen = AddShippingScreen(
                type = type.value,
                selectedAddress = address
            )
        )
    }

    override fun addressSelected(address: Storefront.MailingAddress) {
        selectedAddress = address
        addressSelected = true
        // In settings a tap makes the address the default at once; in checkout it is only stored
        // until Continue.
        if (fromSettings) {
            vm.updateDefaultAddress(address.id)
        }
        adapter.selectedAddressId = address.id.toString()
        vm.logAddressSelectedEvent()
    }

    override fun deleteAddress(address: Storefront.MailingAddress) {
        // The address is deleted only when the confirmation dialog calls this lambda.
        DeleteAddressConfirmationDialog(fromSettings) {
            vm.deleteAddress(address)
        }.show(childFragmentManager)
    }

    override fun onBackNavigation() {
        // Only a positive checkoutIndex is reset, so a zero value stays untouched.
        if (vm.pref.checkoutIndex > 0) {
            vm.pref.checkoutIndex = 1
        }
        super.onBackNavigation()
    }
}
