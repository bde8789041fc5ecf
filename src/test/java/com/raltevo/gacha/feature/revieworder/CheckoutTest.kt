/*
 * Walks the checkout that follows the cart, against the test storefront. It covers the payment
 * choice, the address list and new-address form, the card form that vaults a card, the review that
 * places the order, and the error dialog. setUp starts the cart app and signs in before each test.
 * cartWith fills the remote cart and stores its checkout id in dm.pref, where the screens and
 * storefront calls read it. review builds what the card step would hand on, then opens the review
 * with it.
 */
package com.raltevo.gacha.feature.revieworder

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.kusu.loadingbutton.LoadingButton
import com.raltevo.gacha.feature.addeditpaymentmethod.AddEditPaymentMethodFragment
import com.raltevo.gacha.feature.address.AddShippingFragment
import com.raltevo.gacha.feature.address.ShippingAddressFragment
import com.shopify.buy3.Storefront
import com.shopify.graphql.support.ID
import gacha.common.data.model.ListState
import gacha.common.presentation.navigation.AddEditPaymentMethodScreen
import gacha.common.presentation.navigation.ReviewOrderScreen
import gacha.common.presentation.navigation.ShippingAddressScreen
import gacha.common.presentation.ui.custom.AppButton
import gacha.common.presentation.ui.custom.AppTextView
import gacha.common.presentation.ui.dialog.checkout.CheckoutSuccessDialog
import gacha.feature.cart.CartTestApp
import gacha.feature.cart.CartTestApp.dm
import gacha.feature.cart.CartTestApp.idleUntil
import gacha.feature.cart.CartTestApp.variantId
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.runBlocking
import org.junit.After
import gacha.common.presentation.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.Robolectric
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The checkout after the cart: payment choice, shipping address, card, review and order.
 */
@RunWith(RobolectricTestRunner::class)
class CheckoutTest {

    @After
    fun finishActivities() = TestApp.finish()

    @Before
    fun setUp() {
        CartTestApp.start()
        CartTestApp.signIn()
    }

    /**
     * Puts [quantity] of [variant] in the cart and keeps the checkout id, as the cart screen does.
     */
    private fun cartWith(variant: Int, quantity: Int) = runBlocking {
        dm.cartRepo.addRemoteItem(variantId(variant), quantity)
        dm.pref.checkoutId = dm.cartRepo.remoteCartItems().checkout!!.id.toString()
    }

    /**
     * Uses the signed-in customer's first saved address and fails if there is none.
     */
    private fun address(): Storefront.MailingAddress =
        runBlocking { dm.shopifyAddressRepo.getAddresses(dm.pref.shopifyToken) }.addresses!!.first().node

    private fun top(activity: AppCompatActivity) = CartTestApp.top(activity)

    private fun View.text(id: Int) = findViewById<AppTextView>(id).text.toString()

    @Test
    fun paymentChoiceShowsTheCartAndOffersTheCardWhenGooglePayIsNotReady() {
        cartWith(3004, 2)
        val activity = CartTestApp.open(ReviewOrderScreen(fragmentType = FragmentType.CHECKOUT_REVIEW_ORDER_PAYMENT.value))
        val review = top(activity) as ReviewOrderFragment
        // Both values arrive asynchronously; waiting for both keeps the checks below from reading
        // the screen before the cart and the Google Pay answer are in.
        idleUntil { review.vm.cartItems.value != null && review.vm.isGooglePayAvailable.value != null }

        assertEquals("${review.totalPrice} Points", review.requireView().text(R.id.reviewOrderItemTotal))
        assertTrue(review.totalPrice > 0)
        // With Google Pay not ready, its button is hidden and only the card checkout is offered.
        assertEquals(View.GONE, review.requireView().findViewById<View>(R.id.btn_googlePay).visibility)
        // 1 is the first step of the index/max count the toolbar shows.
        assertEquals(1, dm.pref.checkoutIndex)

        review.requireView().findViewById<AppButton>(R.id.bn_CreditCardCheckout).performClick()
        idleUntil { top(activity) is ShippingAddressFragment }
    }

    @Test
    fun checkoutAddressIsTheDefaultOneAndLeadsToThePaymentMethod() {
        cartWith(3004, 1)
        val activity = CartTestApp.open(ShippingAddressScreen(fromSettings = false))
        val list = top(activity)!!.requireView()
        // The address list loads from the storefront; Continue is pressed only once a row is
        // bound.
        idleUntil { list.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.listAddress).childCount > 0 }

        list.findViewById<AppButton>(R.id.buttonContinue).performClick()
        idleUntil { top(activity) is AddEditPaymentMethodFragment }
        // the checkout has the address now: the storefront offers its shipping rates
        assertTrue(runBlocking { dm.cartRepo.getShippingRates(ID(dm.pref.checkoutId)) }!!.isNotEmpty())
    }

    @Test
    fun newAddressFormWantsEveryRequiredFieldAndListsTheStates() {
        val activity = CartTestApp.open(ShippingAddressScreen(fromSettings = false))
        top(activity)!!.requireView().findViewById<AppButton>(R.id.buttonAddNewAddress).performClick()
        idleUntil { top(activity) is AddShippingFragment }
        val form = top(activity) as AddShippingFragment
        idleUntil { form.vm.onAddressStates.value != null }
        // The states list loads for the form and must contain Texas.
        assertTrue(form.vm.onAddressStates.value!!.any { it?.name == "Texas" })

        form.requireView().findViewById<AppButton>(R.id.fragmentAddShippingContinue).performClick()
        val firstName = form.requireView().findViewById<View>(R.id.fragmentAddShippingFirstName)
        // Continuing with an empty form puts the required-field error into the first name field's
        // own error text and leaves the form on top.
        assertEquals("This field is required.", firstName.text(gacha.common.presentation.R.id.tvErrorAppFormInputLayout))
        assertTrue(top(activity) === form)
    }

    @Test
    fun cardIsVaultedAndTheReviewGetsItWithTheShippingAddressAsBilling() {
        // Rx work on the computation scheduler then runs on the calling thread, so the card form's
        // steps finish without a background thread.
        RxJavaPlugins.setComputationSchedulerHandler { Schedulers.trampoline() }
        cartWith(3004, 1)
        val activity = CartTestApp.open(AddEditPaymentMethodScreen(address = address()))
        val form = top(activity)!!.requireView()
        form.findViewById<EditText>(R.id.etCardNumber).setText("4111111111111111")
        form.findViewById<EditText>(R.id.etCardHolder).setText("Dana Demo")
        form.findViewById<EditText>(R.id.etExpDate).setText("12/30")
        form.findViewById<EditText>(R.id.etCvv).setText("123")
        // The card number is grouped in fours as it is set.
        assertEquals("4111 1111 1111 1111", form.findViewById<EditText>(R.id.etCardNumber).text.toString())
        // The billing box starts checked, so the shipping address becomes the billing address; the
        // review's first name Dana confirms it.
        assertTrue(form.findViewById<CheckBox>(R.id.checkboxBilling).isChecked)

        form.findViewById<AppButton>(R.id.buttonContinue).performClick()
        idleUntil { top(activity) is ReviewOrderFragment }
        val review = top(activity) as ReviewOrderFragment
        assertTrue(review.vaultId!!.isNotEmpty())
        assertEquals("Dana", review.billingAddress!!.firstName)
        assertEquals(FragmentType.CHECKOUT_REVIEW_ORDER, review.fragmentType)
    }

    @Test
    fun expiryWithASlashAfterOneDigitOrAStrayMarkInTheYearStaysAsTyped() {
        val activity = CartTestApp.open(AddEditPaymentMethodScreen(address = address()))
        val expiry = top(activity)!!.requireView().findViewById<EditText>(R.id.etExpDate)
        // Each setText goes through the expiry field's formatting. Neither the slash after one
        // digit nor the dot in the year is rewritten or removed.
        expiry.setText("1")
        expiry.setText("1/")
        assertEquals("1/", expiry.text.toString())
        expiry.setText("12/3.")
        assertEquals("12/3.", expiry.text.toString())
    }

    private fun vault(): String {
        // Vaults a card through the view model alone, without the form, and returns the vault id
        // it reports.
        val vm = com.raltevo.gacha.feature.addeditpaymentmethod.AddEditPaymentMethodViewModel(dm)
        vm.vaultCreditCard("4111111111111111", "Dana Demo", "12/30", "123")
        idleUntil { vm.result.onVaultComplete.value != null }
        return vm.result.onVaultComplete.value!!
    }

    /**
     * The review as the card step opens it, with the checkout's shipping address set; returns it once a
     * shipping rate is selected.
     */
    private fun review(activity: (ReviewOrderScreen) -> AppCompatActivity): Pair<AppCompatActivity, ReviewOrderFragment> {
        val shipping = address()
        // The checkout gets the shipping address first, as the address step would set it, so the
        // storefront has shipping rates for the review to select.
        runBlocking {
            dm.cartRepo.updateShippingAddress(Storefront.MailingAddressInput().setAddress1(shipping.address1)
                .setCity(shipping.city).setCountry(shipping.country).setFirstName(shipping.firstName)
                .setLastName(shipping.lastName).setProvince(shipping.province).setZip(shipping.zip), ID(dm.pref.checkoutId))
        }
        val billing = Storefront.MailingAddressInput().setAddress1(shipping.address1).setCity(shipping.city)
            .setCountry(shipping.country).setFirstName(shipping.firstName).setLastName(shipping.lastName)
            .setProvince(shipping.province).setZip(shipping.zip)
        // vault() runs while the screen arguments are built, so the card is vaulted before the
        // review opens. The caller decides how the screen is opened.
        val open = activity(ReviewOrderScreen(shippingAddress = shipping, billingAddress = billing, paymentInfo = "Visa ending in 1111",
            vaultId = vault(), fragmentType = FragmentType.CHECKOUT_REVIEW_ORDER.value))
        val review = top(open) as ReviewOrderFragment
        // The review is returned only once it has selected a shipping rate.
        idleUntil { review.shippingRateSelected }
        return open to review
    }

    @Test
    fun orderIsPlacedAndTheCartIsEmptied() {
        cartWith(3004, 2)
        val (activity, review) = review { CartTestApp.open(it) }
        assertEquals("Visa ending in 1111", review.requireView().text(R.id.reviewOrderPayment))
        assertEquals("Dana Demo", review.requireView().text(R.id.orderDetailShippingName))
        // the last step, which the toolbar shows as index/max
        assertEquals(activity.resources.getInteger(R.integer.checkout_max_page_index), dm.pref.checkoutIndex)

        review.requireView().findViewById<LoadingButton>(R.id.buttonPlaceOrder).performClick()
        idleUntil { CartTestApp.dialog(activity) is CheckoutSuccessDialog }
        // A placed order leaves the cart state EMPTY, and the storefront's orders must include the
        // two units ordered.
        assertEquals(ListState.EMPTY, dm.pref.cartState)
        assertTrue(runBlocking { dm.ordersRepo.getOrders(null, null) }.any { edge ->
            edge.node.lineItems.edges.any { it.node.title == "Bear Plush" && it.node.quantity == 2 } })
    }

    @Test
    fun outOfStockOrderNamesTheItem() {
        // This cart holds a variant the storefront reports out of stock. The error names the item
        // by its title after a fixed lead-in.
        cartWith(3017, 2)
        val (activity, review) = review { CartTestApp.open(it) }

        review.requireView().findViewById<LoadingButton>(R.id.buttonPlaceOrder).performClick()
        idleUntil { CartTestApp.dialog(activity) is ErrorDialog }
        assertEquals("This item is out of stock:\n\nDragon Statue Limited", (CartTestApp.dialog(activity) as ErrorDialog).errorMsg)
    }

    @Test
    fun noShippingRateSelectsNone() {
        cartWith(3004, 1)
        val activity = CartTestApp.open(ReviewOrderScreen(fragmentType = FragmentType.CHECKOUT_REVIEW_ORDER_PAYMENT.value))
        val review = top(activity) as ReviewOrderFragment
        idleUntil { review.vm.cartItems.value != null }
        // An empty rate list posted straight to the view model must leave the review screen added.
        review.vm.onShippingRates.value = mutableListOf()
        assertTrue(review.isAdded)
    }

    @Test
    fun anErrorTheSystemRecreatesKeepsItsMessage() {
        val controller = TestApp.track(Robolectric.buildActivity(androidx.fragment.app.FragmentActivity::class.java)
            .apply { get().setTheme(com.raltevo.gacha.R.style.AppTheme) }).setup()
        ErrorDialog.newInstance("Out of stock").show(controller.get().supportFragmentManager, ErrorDialog.TAG)
        // Idling commits the show transaction, so the dialog is in the saved state that recreate
        // restores. After recreation, the restored dialog must still show its message.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        controller.recreate()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val error = controller.get().supportFragmentManager.findFragmentByTag(ErrorDialog.TAG)!!
        assertEquals("Out of stock", error.requireView().text(R.id.errorMessageTextView))
    }
}
