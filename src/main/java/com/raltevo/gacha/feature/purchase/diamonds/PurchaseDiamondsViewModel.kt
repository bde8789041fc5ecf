/*
 * Runs the diamond and ticket store: it loads product collections, matches them with Play Billing
 * SKU details, and reports purchase, consume and server-sync results to observers through
 * LiveData. getProductsDetails takes collections such as those published through
 * purchaseProductsIDsList and queries SKU details for each one. Matched DiamondProduct entries
 * pile up in diamondsProducts and are published through productsSuccessResponse. diamondProduct
 * must be set before a purchase is started or checked. The ItemPurchased overrides report results:
 * failures post a message to productsRemptionFailed, a finished consume sets consumePurchaseDone
 * and logs analytics, and retryBillingFlowForOldUnConsumedToken raises the retry flag.
 */
package com.raltevo.gacha.feature.purchase.diamonds

import androidx.lifecycle.MutableLiveData

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase

import com.shopify.buy3.Storefront

import gacha.common.data.DataManager
import gacha.common.data.model.CollectionInfo
import gacha.common.data.model.DiamondProduct
import gacha.common.data.model.getDiamondsValue
import gacha.common.data.model.getSku
import gacha.common.data.purchased.ItemPurchased
import gacha.common.data.util.GamePurchaseHelper
import gacha.common.presentation.ui.vm.BaseViewModel

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Koin builds the view model with the DataManager that get() resolves.
 */
val purchaseDiamondsModule =
    module {
        viewModel {
            PurchaseDiamondsViewModel(
                get(),
            )
        }
    }

class PurchaseDiamondsViewModel(dataManager: DataManager) : BaseViewModel(dataManager), ItemPurchased {

    private val productsFailResponse = MutableLiveData<BillingResult>()
    private val productsRemptionFailed = MutableLiveData<String>()
    private val purchaseProductsIDsList: MutableLiveData<List<CollectionInfo>>
    private val productsSuccessResponse = MutableLiveData<List<DiamondProduct>>()
    /**
     * Read by checkUnconsumedPurchaseToken, notifyPaymentStarted, consumePurchaseSuccess and
     * logPurchaseEventToAnalytics; reading it before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var diamondProduct: DiamondProduct
    /**
     * Only ever appended to in this class, so it holds the matched products of every collection
     * queried so far.
     */
    private val diamondsProducts = ArrayList<DiamondProduct>()
    /**
     * Set by notifyPaymentStarted; consumePurchaseSuccess logs the purchase event only when this
     * is non-null.
     */
    var purchase: Purchase? = null
    private val consumePurchaseDone = MutableLiveData<Boolean>()
    private val retryBillingFlowForOldUnConsumedToken = MutableLiveData<Boolean>()

    init {
        purchaseProductsIDsList = MutableLiveData()
    }

    fun getProductsFailResponse(): MutableLiveData<BillingResult> {
        return productsFailResponse
    }

    fun getProductsRemptionFailed(): MutableLiveData<String> {
        return productsRemptionFailed
    }

    fun getPurchaseProductsIDsList(): MutableLiveData<List<CollectionInfo>> {
        return purchaseProductsIDsList
    }

    fun getProductsSuccessResponse(): MutableLiveData<List<DiamondProduct>> {
        return productsSuccessResponse
    }

    fun getDiamondsProducts(): ArrayList<DiamondProduct> {
        return diamondsProducts
    }

    fun getConsumePurchaseDone(): MutableLiveData<Boolean> {
        return consumePurchaseDone
    }

    fun getRetryBillingFlowForOldUnConsumedToken(): MutableLiveData<Boolean> {
        return retryBillingFlowForOldUnConsumedToken
    }

    fun checkUnconsumedPurchaseToken(billingClient: BillingClient) {
        request {
            consumeUnconsumedPurchaseToken(
                billingClient,
                diamondProduct,
                dm
            )
        }
    }

    /**
     * Publishes the ticket collections, then starts getDiamondsProducts_2, which writes the
     * diamond collections into the same LiveData, so observers see the ticket list and then the
     * diamond list.
     */
    fun getTicketsProducts() {
        request {
            purchaseProductsIDsList.value = dm.productsRepo.ticketsCollections()
            getDiamondsProducts_2()
        }
    }

    fun getDiamondsProducts_2() {
        request {
            purchaseProductsIDsList.value = dm.productsRepo.diamondCollections()
        }
    }

    fun getProductsDetails(
        billingClient: BillingClient,
        collectionList: List<CollectionInfo>
    ) {
        request {
            // A collection is skipped when all of its SKUs are empty strings; otherwise its full
            // SKU list is queried.
            for (collection in collectionList) {
                val products: List<Storefront.Product> = collection.products
                val productsSKUs = collection.productsSKUs.filter {
                    it.isNotEmpty()
                }
                if (productsSKUs.isNotEmpty()) {
                    getProductsDetails(
                        billingClient,
                        collection.productsSKUs.toMutableList()
                    ) {
                        val billingResult: BillingResult = it.billingResult
                        val skuDetailsList = it.skuDetailsList
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                            //get products collection by the sku
                            val productInfoList = ArrayList<DiamondProduct>()
                            // Pairs each returned SKU detail with the first product whose getSku
                            // text equals its sku. For example, details [a, b] and products [b, a,
                            // c] give (a, a) and then (b, b); a detail with no matching product is
                            // dropped.
                            for (i in skuDetailsList.indices) {
                                for (j in products.indices) {
                                    if (products[j].getSku().toString() == skuDetailsList[i].sku) {
                                        productInfoList.add(
                                            DiamondProduct(
                                                products[j],
                                                skuDetailsList[i]
                                            )
                                        )
                                        break
                                    }
                                }
                            }
                            // The ordered batch is added to the running list, and the whole
                            // running list is published, not just this collection.
                            diamondsProducts.addAll(GamePurchaseHelper().getOddsOrderedDesc(productInfoList.toMutableList()))
                            productsSuccessResponse.value = diamondsProducts
                        } else {
                            // Both a non-OK response code and an OK result with no SKU list end up
                            // here.
                            productsFailResponse.value = billingResult
                        }
                    }
                }
            }
        }
    }

    private fun logEarnEventToAnalytics(diamondsCount: Int) {
        val earnHashMap = HashMap<String, String>()
        earnHashMap["virtual_currency_name"] = "diamonds"
        earnHashMap["value"] = "$diamondsCount"
        logEvent("earn_virtual_currency", earnHashMap)
    }

    private fun logPurchaseEventToAnalytics(purchaseToken: String) {
        val purchaseHashMap = HashMap<String, String>()
        purchaseHashMap["currency"] = diamondProduct.skuDetails.priceCurrencyCode
        purchaseHashMap["items"] = "${diamondProduct.product.id}" // Product ID
        purchaseHashMap["transaction_id"] = purchaseToken
        // Falls back to an empty string when the product has no diamonds value.
        purchaseHashMap["value"] = diamondProduct.product.getDiamondsValue() ?: ""
        logEvent("purchase", purchaseHashMap)
    }

    /**
     * purchase is stored only after notifyPayments returns, inside the same request block.
     */
    fun notifyPaymentStarted(purchase: Purchase, billingClient: BillingClient) {
        request {
            notifyPayments(diamondProduct, dm, purchase, billingClient)
            this.purchase = purchase
        }
    }

    override fun notifyPaymentsSuccess() {
        logEvent("android_iap_success")
    }

    override fun notifyPaymentsFailed(exception: Exception) {
        logEvent("android_iap_failed")
        // postValue may be called from any thread; the exception message can be null.
        productsRemptionFailed.postValue(exception.message)
    }

    override fun consumePurchaseSuccess() {
        // A missing diamonds value counts as 0, and "50" gives 50; a non-numeric value makes toInt
        // throw NumberFormatException.
        val diamondsCount = diamondProduct.product.getDiamondsValue()?.toInt() ?: 0
        purchase?.purchaseToken?.let { logPurchaseEventToAnalytics(it) }
        // setValue must run on the main thread, and the same holds for the retry flag below.
        consumePurchaseDone.value = true
        logEarnEventToAnalytics(diamondsCount)
        logEvent("android_iap_consume_success")
    }

    override fun consumePurchaseFailed(message: String) {
        val consumeHashMap = HashMap<String, String>()
        consumeHashMap.put("purchase", message);

        logEvent("android_iap_consume_failed", consumeHashMap)
        productsRemptionFailed.postValue(message)
    }

    /**
     * Works with the dm and diamondProduct passed in, and the passed diamondProduct may be null;
     * this view model's own fields are not used.
     */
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

    override fun retryBillingFlowForOldUnConsumedToken() {
        retryBillingFlowForOldUnConsumedToken.value = true
    }
}
