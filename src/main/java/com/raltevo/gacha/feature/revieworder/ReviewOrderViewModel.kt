/*
 * Backs an order review screen: it loads the remote cart, shipping rates and Google Pay readiness
 * into LiveData, then submits the checkout. getCartItems must run before a failed checkout for
 * out-of-stock errors to name an item, because produceOutOfStockError looks up error positions in
 * the lineItems it stores. checkout runs in a coroutine whose exception handler turns HTTP error
 * bodies into a user message. Both the success and failure paths post the result and clear
 * toggleLoading.
 */
package com.raltevo.gacha.feature.revieworder

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.samples.wallet.PaymentsUtil
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.PaymentsClient
import com.google.gson.Gson
import com.shopify.buy3.Storefront
import com.shopify.graphql.support.ID
import com.meldavik.android.common.util.SHResources
import gacha.common.core.behaviours.SingleLiveEvent
import gacha.common.data.DataManager
import gacha.common.data.model.ApiErrorResponse
import gacha.common.data.model.BillingAddressModel
import gacha.common.data.model.CheckoutRequest
import gacha.common.data.model.CheckoutResponse
import gacha.common.data.model.ListState
import gacha.common.data.model.PaymentModel
import gacha.common.data.model.cart.CartItem
import gacha.common.data.model.cart.toCartItem
import gacha.common.data.model.cart.totalQty
import gacha.common.presentation.ui.vm.BaseViewModel
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import retrofit2.HttpException

class ReviewOrderViewModel(dataManager: DataManager) : BaseViewModel(dataManager) {

    val cartItems = MutableLiveData<List<CartItem>>()
    val onShippingRates = MutableLiveData<List<Storefront.ShippingRate>>()
    val onShippingRateSelected = MutableLiveData<Boolean>()
    val onCheckoutComplete = SingleLiveEvent<CheckoutResponse>()
    val isGooglePayAvailable = MutableLiveData<Boolean>()
    val checkoutError = MutableLiveData<String>()
    /**
     * Starts empty and is replaced only when a cart load returns checkout edges;
     * produceOutOfStockError indexes it by the position carried in error fields.
     */
    var lineItems: List<Storefront.CheckoutLineItemEdge> = mutableListOf()

    fun getCartItems() = request {
        with(dm.cartRepo.remoteCartItems()) {
            this@ReviewOrderViewModel.cartItems.value = this.items.toMutableList()
            // When the checkout or its edges are null, the previously stored line items are kept
            // rather than cleared.
            this.checkout?.lineItems?.edges?.let { this@ReviewOrderViewModel.lineItems = it }
        }
    }

    fun checkGooglePaymentAvailability(paymentsClient: PaymentsClient) {
        possiblyShowGooglePayButton(paymentsClient)
    }

    private fun possiblyShowGooglePayButton(paymentsClient: PaymentsClient) {
        val isReadyToPayJson = PaymentsUtil.isReadyToPayRequest()
        // If no request JSON can be built, isGooglePayAvailable is never set, so observers receive
        // no value.
        val request = isReadyToPayJson?.let { IsReadyToPayRequest.fromJson(it.toString()) } ?: return

        val task = paymentsClient.isReadyToPay(request)

        task.addOnCompleteListener { completedTask ->
            try {
                // getResult rethrows a task failure as ApiException; a null result leaves
                // availability unset.
                completedTask.getResult(ApiException::class.java)?.let(this::setGooglePayAvailable)
            } catch (exception: ApiException) {
                // A failed readiness check is only logged and leaves isGooglePayAvailable
                // untouched.
                Log.w("isReadyToPay failed", exception)
            }
        }
    }

    private fun setGooglePayAvailable(available: Boolean) {
        isGooglePayAvailable.value = available
    }

    fun getShippingRates() = request {
        // Rates are fetched for the checkout id held in preferences; a null result from the
        // repository is posted as null.
        onShippingRates.value = dm.cartRepo.getShippingRates(ID(pref.checkoutId))?.toMutableList()
    }

    fun selectShippingRate(handle: String) = request {
        onShippingRateSelected.value = dm.cartRepo.selectShippingRate(handle)
    }

    fun checkout(
        checkoutId: String,
        vaultId: String? = null,
        type: String? = null,
        paymentData: String? = null,
        billingAddress: BillingAddressModel
    ) {
        // Exceptions thrown anywhere in this block, including network and HTTP errors, go to
        // coroutineExceptionHandler, which posts checkoutError and clears loading.
        viewModelScope.launch(coroutineExceptionHandler) {
            toggleLoading.value = true

            logReviewCommitEvent(type)

            dm.checkoutRepo.checkout(
                CheckoutRequest(
                    checkoutId, PaymentModel(
                        vaultId,
                        type,
                        paymentData,
                        billingAddress
                    )
                )
            )?.let {
                //update point
                val customerDto = dm.customerRepo.customer()

                // With no stored user, apply is skipped and pref.user stays null; otherwise the
                // point balance is refreshed after a successful order.
                pref.user = pref.user?.apply {
                    pointBalance = customerDto.pointBalance
                }

                // The response is emitted before the cart refresh, so if the refresh throws, the
                // handler also posts an error after the completion event.
                onCheckoutComplete.value = it
                updateCartState()
                toggleLoading.value = false
            } ?: run {
                logShopOrderFailEvent(type)
                checkoutError.value = SHResources.getString(gacha.common.presentation.R.string.oops_something_went_wrong)
                toggleLoading.value = false
                return@launch
            }
        }
    }

    fun logCheckOutPaymentEvent(paymentInfo: String = "Credit") {
        // The payment method defaults to "Credit" when the caller gives none.
        val map = HashMap<String, String>()
        map["method"] = paymentInfo
        logEvent("SHOP_CHECKOUT_PAYMENT_TAPPED", map)
    }

    private suspend fun updateCartState() {
        val cart = dm.cartRepo.remoteCartItems()
        // The badge count comes from the refetched cart, while the state is set to EMPTY
        // regardless of that count.
        pref.cartCount = cart.items.totalQty()
        pref.cartState = ListState.EMPTY
    }

    private fun logReviewCommitEvent(paymentInfo: String?) {
        val map = HashMap<String, String>()
        // With no payment type, the event is logged without a method key.
        paymentInfo?.let {
            map["method"] = it
        }
        logEvent("SHOP_REVIEW_COMMIT", map)
    }

    private fun logShopOrderFailEvent(paymentInfo: String?) {
        val map = HashMap<String, String>()
        paymentInfo?.let {
            map["method"] = it
        }
        logEvent("SHOP_ORDER_FAIL", map)
    }

    fun logProductClickedEvent(itemId: String) {
        val map = HashMap<String, String>()
        map["id"] = itemId
        logEvent("SHOP_CHECKOUT_PRODUCT_TAPPED", map)
    }

    /**
     * Starts from the generic message and replaces it only if the HTTP error body parses and
     * yields an out-of-stock message; any parse failure is printed and the generic message is
     * kept.
     */
    private val coroutineExceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            var errorMessage: String = SHResources.getString(gacha.common.presentation.R.string.oops_something_went_wrong)

            try {
                val errorBody = (exception as? HttpException)?.response()?.errorBody()?.string()
                val errorResponse = Gson().getAdapter(ApiErrorResponse::class.java)
                    .fromJson(errorBody)

                val outOfStockError = produceOutOfStockError(errorResponse)
                errorMessage = outOfStockError ?: errorMessage
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                checkoutError.value = errorMessage
                toggleLoading.value = false
            }
        }
    }

    /**
     * Builds a user message from structured API sub-errors. Example: field
     * ["lineItems","2","quantity"] with three stored line items selects lineItems[2], giving the
     * out-of-stock header followed by that item's title.
     */
    private fun produceOutOfStockError(error: ApiErrorResponse?): String? {
        var messageError: String? = null
        var itemOutOfStock: CartItem? = null

        (error?.data?.data)?.let {
            // The first sub-error's message is kept as a fallback for the return value.
            messageError = it.first().message
        }
        val firstMessage = messageError

        (error?.data?.data ?: listOf()).forEach { subError ->
            val isOutOfStockError = subError.field.firstOrNull { it == "lineItems" } != null
            // The second field entry is read as a line item index; a non-numeric entry gives null,
            // so no item is picked.
            val pos = subError.field[1].toIntOrNull()

            if (isOutOfStockError) {
                if (pos != null && pos < lineItems.size) {
                    itemOutOfStock = lineItems[pos].toCartItem()
                }

                // When several sub-errors mention lineItems, the last one's message wins.
                messageError = subError.message
            }
        }

        // Without a final message, the first sub-error's raw message is returned as is
        return messageError?.let {
            // Defaults to the general checkout error header followed by the sub-error message.
            var msg = "${SHResources.getString(R.string.error_checkout)}\n\n$it"

            itemOutOfStock?.let { cartItem ->
                if (it.isNotEmpty()) {
                    // An item title replaces the raw message only when a matching item was found
                    // and the message is non-empty.
                    msg = "${SHResources.getString(R.string.error_checkout_out_of_stock)}\n\n${cartItem.title}"
                }
            }

            msg
        } ?: firstMessage
    }
}
