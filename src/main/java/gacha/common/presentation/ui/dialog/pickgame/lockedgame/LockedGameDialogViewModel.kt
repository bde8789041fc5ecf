/*
 * Backs the locked-game dialog's purchase flow. It finds the ticket collection that lists a given
 * SKU, fetches that SKU's billing details, and pairs them with the matching Shopify product in
 * diamondProduct. The payment and consume calls act on that stored pairing, so they do nothing
 * until a lookup has filled it. Results reach the dialog through the LiveData fields, which the
 * ItemPurchased callbacks overridden here set.
 */
package gacha.common.presentation.ui.dialog.pickgame.lockedgame

import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.shopify.buy3.Storefront
import gacha.common.data.DataManager
import gacha.common.data.model.DiamondProduct
import gacha.common.data.model.getSku
import gacha.common.data.purchased.ItemPurchased
import gacha.common.presentation.ui.vm.BaseViewModel

class LockedGameDialogViewModel(dataManager: DataManager)
    : BaseViewModel(dataManager), ItemPurchased {

    val productsFailResponse: MutableLiveData<BillingResult> = MutableLiveData()
    val productsRemptionFailed: MutableLiveData<String> = MutableLiveData()
    val productsPurchaseSuccess: MutableLiveData<Boolean> = MutableLiveData()
    val retryBillingFlowForOldUnConsumedToken: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Stays empty when no billing detail matches a Shopify product.
     */
    var diamondProduct: MutableLiveData<DiamondProduct>? = MutableLiveData()
    /**
     * Set only after notifyPayments was called for a stored product, so it stays null if payment
     * started while diamondProduct was empty.
     */
    var purchase: Purchase? = null

    fun getDiamondsProducts(billingClient: BillingClient, ticketSku: String) {
        request {
            // Uses the first collection whose SKU list contains ticketSku. If no collection does,
            // no details are requested and no LiveData changes.
            dm.productsRepo
                .ticketsCollections()
                .find { tickets -> tickets.productsSKUs.contains(ticketSku) }
                ?.run {
                    getProductsDetails(
                        billingClient,
                        productsSKUs
                            .filter { it == ticketSku },
                        products
                    )
                }
        }
    }

    fun getProductsDetails(
        billingClient: BillingClient,
        skuList: List<String>,
        diamondsShopifyProducts: List<Storefront.Product>
    ) {
        request {
            getProductsDetails(
                billingClient,
                skuList
            ) { result ->
                if (result.billingResult.responseCode == BillingClient.BillingResponseCode.OK
                    && result.skuDetailsList != null
                ) {
                    // Each detail is compared with the getSku() text of each Shopify product. The
                    // break keeps only the first match per detail. Every match overwrites
                    // diamondProduct, so if details A and B both match, the field ends holding B's
                    // pairing.
                    val productsDetailsList: List<SkuDetails> = result.skuDetailsList!!
                    for (i in 0 until productsDetailsList.size) {
                        for (j in diamondsShopifyProducts.indices) {
                            if (diamondsShopifyProducts[j].getSku().toString() == productsDetailsList[i].sku) {
                                diamondProduct?.value = DiamondProduct(
                                    diamondsShopifyProducts[j],
                                    productsDetailsList[i]
                                )
                                break
                            }
                        }
                    }
                } else {
                    // Reached both for a non-OK response code and for an OK response whose detail
                    // list is null.
                    productsFailResponse.value = result.billingResult
                }
            }
        }
    }

    fun notifyPaymentStarted(purchase: Purchase, billingClient: BillingClient) {
        request {
            diamondProduct?.value?.let {
                notifyPayments(it, dm, purchase, billingClient)
                this.purchase = purchase
            }
        }
    }

    fun checkUnconsumedPurchaseToken(billingClient: BillingClient){
        request {
            diamondProduct?.value?.let {
                consumeUnconsumedPurchaseToken(billingClient, it, dm)
            }
        }
    }

    override fun notifyPaymentsSuccess() {
        logEvent("android_iap_success")
    }

    override fun notifyPaymentsFailed(exception: Exception) {
        logEvent("android_iap_failed")
        // postValue may be called from any thread, unlike the setValue calls in the other
        // callbacks, which LiveData requires on the main thread.
        productsRemptionFailed.postValue(exception.message)
    }

    override fun consumePurchaseSuccess() {
        productsPurchaseSuccess.value = true
    }

    override fun retryBillingFlowForOldUnConsumedToken() {
        retryBillingFlowForOldUnConsumedToken.value = true
    }

    override fun consumePurchaseFailed(message: String) {
        // The failure message is logged under the key purchase and is also shown to the dialog.
        logEvent("android_iap_consume_failed", HashMap<String, String>().also { it["purchase"] = message })
        productsRemptionFailed.postValue(message)
    }

    override fun syncServerPayment(
        purchase: Purchase,
        dm: DataManager,
        billingClient: BillingClient,
        diamondProduct: DiamondProduct?,
        oldUnConsumed: Boolean
    ) {
        request {
            paymentServer(purchase, dm, billingClient, diamondProduct, oldUnConsumed)
        }
    }
}
