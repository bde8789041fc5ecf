/*
 * Runs a one-item diamond purchase for the dialog. It picks a storefront product whose SKU matches
 * a remote-config value, fetches billing details for it, stores both in diamondProduct and starts
 * the billing flow. Outcomes come back through the ItemPurchased callbacks, which log analytics
 * events and set LiveData fields the dialog observes. diamondProduct is lateinit and is assigned
 * only inside the getDiamondsProducts callback, so checkUnconsumedPurchaseToken,
 * notifyPaymentStarted and consumePurchaseSuccess throw if they run before a match is found.
 */
package gacha.common.presentation.ui.dialog.pickgame

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.shopify.buy3.Storefront
import gacha.common.core.util.App
import gacha.common.data.DataManager
import gacha.common.data.model.DiamondProduct
import gacha.common.data.model.getDiamondsValue
import gacha.common.data.model.getSku
import gacha.common.data.purchased.ItemPurchased
import gacha.common.presentation.ui.vm.BaseViewModel

/**
 * ViewModel for the dialogs
 */
class NoEnoughDialogViewModel(
      dataManager: DataManager
) : BaseViewModel(dataManager), ItemPurchased {

   /**
    * Reading this before a fetched SKU detail has matched the chosen product throws
    * UninitializedPropertyAccessException.
    */
   lateinit var diamondProduct: DiamondProduct

   /**
    * Set by notifyPaymentStarted; while it is null, consumePurchaseSuccess skips the purchase
    * analytics event.
    */
   var purchase: Purchase? = null

   val productsFailResponse = MutableLiveData<BillingResult>()

   /**
    * Filled with postValue, so payment and consume failures can report from any thread.
    */
   val productsRemptionFailed = MutableLiveData<String>()

   val productsPurchaseSuccess = MutableLiveData<Boolean>()

   /**
    * Set to true by the retry callback; the observer decides whether to restart billing.
    */
   val retryBillingFlowForOldUnConsumedToken = MutableLiveData<Boolean>()

   //检查未消耗的消息,有走这一步
   fun checkUnconsumedPurchaseToken(
         billingClient: BillingClient
   ) {
      request {
         consumeUnconsumedPurchaseToken(billingClient, diamondProduct, dm)
      }
   }

   fun getDiamondsProducts(billingClient: BillingClient, activity: Activity) {
      request {
         // Only collections titled exactly "Diamonds" are searched; their products are merged, and
         // the first one whose SKU equals the "purchase_shortcut_sku" remote-config value is kept.
         dm.productsRepo.diamondCollections().filter { it.collection.title == "Diamonds" }.let { collectionInfo ->
            val products = mutableListOf<Storefront.Product>().apply {
               collectionInfo.forEach { addAll(it.products) }
            }.firstOrNull {
               it.getSku() == App.firebaseRemoteConfig.getString("purchase_shortcut_sku")
            }

            // If no product matches, products is null and nothing further happens, with no failure
            // posted.
            products?.getSku()?.let {skuId->
               getProductsDetails(
                  billingClient,
                  listOf(skuId)
               ) {
                  val skuDetailsList = it.skuDetailsList
                  // An OK response with no matching SKU detail also ends silently; only a non-OK
                  // code or a null list reaches productsFailResponse.
                  if (it.billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                     for (i in skuDetailsList.indices) {
                        if (products.getSku().toString() == skuDetailsList[i].sku) {
                           diamondProduct = DiamondProduct(products, skuDetailsList[i])
                           launchBillingFlow(
                              activity = activity,
                              billingClient = billingClient,
                              skuDetails = diamondProduct.skuDetails
                           )
                           // Stops after the first match, so the billing flow launches at most
                           // once per call.
                           break
                        }
                     }
                  } else {
                     productsFailResponse.value = it.billingResult
                  }
               }
            }
         }
      }
   }

   fun notifyPaymentStarted(purchase: Purchase, billingClient: BillingClient) {
      request {
         // Stored before notifyPayments so a later consume callback can log this purchase's token.
         this@NoEnoughDialogViewModel.purchase = purchase
         notifyPayments(diamondProduct, dm, purchase, billingClient)
      }
   }

   // 上传收益信息
   private fun logEarnEventToAnalytics(diamondsCount: Int) {
      val currency =
         hashMapOf<String, String>("virtual_currency_name" to "diamonds", "value" to "$diamondsCount")
      logEvent("earn_virtual_currency", currency)
   }

   //上传购买信息
   private fun logPurchaseEventToAnalytics(purchaseToken : String) {
      // A null diamonds value is logged as an empty string rather than dropping the key.
      val event = hashMapOf(
         "currency" to diamondProduct.skuDetails.priceCurrencyCode,
         "items" to diamondProduct.product.id.toString(),
         "transaction_id" to purchaseToken,
         "value" to (diamondProduct.product.getDiamondsValue() ?: "")
      )
      logEvent("purchase", event)
   }

   override fun notifyPaymentsSuccess() {
      logEvent("android_iap_success")
   }

   override fun notifyPaymentsFailed(exception: Exception) {
      logEvent("android_iap_failed")
      productsRemptionFailed.postValue(exception.message)
   }

   override fun consumePurchaseSuccess() {
      // A null diamonds value counts as 0, so the earn event still fires with "0".
      val diamondsValue = diamondProduct.product.getDiamondsValue()?.toInt() ?: 0
      purchase?.purchaseToken?.let {
         logPurchaseEventToAnalytics(it)
      }
      productsPurchaseSuccess.value = true
      logEarnEventToAnalytics(diamondsValue)
      logEvent("android_iap_consume_success")
   }

   override fun consumePurchaseFailed(message: String) {
      val params = hashMapOf("purchase" to message, )
      logEvent("android_iap_consume_failed", params)
      productsRemptionFailed.postValue(message)
   }

   //支付成功后同步
   override fun syncServerPayment(
      purchase: Purchase,
      dm: DataManager,
      billingClient: BillingClient,
      diamondProduct: DiamondProduct?,
      oldUnConsumed: Boolean
   ) {
      // Passes oldUnConsumed through so the server sync can tell a leftover purchase from a new
      // one.
      request { paymentServer(purchase, dm, billingClient, diamondProduct, oldUnConsumed) }
   }

   override fun retryBillingFlowForOldUnConsumedToken() {
      retryBillingFlowForOldUnConsumedToken.value = true
   }

}
