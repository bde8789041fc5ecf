/*
 * Runs in-app purchases of diamond products through the Play Billing client and credits the stored
 * user once the payment backend accepts the token. launchBillingFlow starts a purchase, and
 * notifyPayments acknowledges it and passes it to consumePurchase, which consumes the token and
 * hands off to the implementer's syncServerPayment. paymentServer posts the token to the payment
 * repository and adds the product's diamonds to the user's balance. consumeUnconsumedPurchaseToken
 * picks up an earlier purchase of the same product and carries oldUnConsumed as true, so
 * paymentServer ends with retryBillingFlowForOldUnConsumedToken instead of consumePurchaseSuccess.
 */
package gacha.common.data.purchased

import android.app.Activity
import android.util.Log

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResult
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.querySkuDetails

import gacha.common.data.DataManager
import gacha.common.data.model.DiamondProduct
import gacha.common.data.model.PaymentDiamondsRequest
import gacha.common.data.model.getDiamondsValue
import gacha.common.data.model.price

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.withContext

interface ItemPurchased {

    suspend fun consumePurchase(
        purchase: Purchase?,
        dm: DataManager,
        billingClient: BillingClient,
        diamondProduct: DiamondProduct?,
        oldUnConsumed: Boolean = false
    ) {
        // Only a purchase in the purchased state goes on; a null, pending or unspecified purchase
        // is dropped without any callback.
        if (purchase?.purchaseState == Purchase.PurchaseState.PURCHASED) {
            consumePurchaseToken(purchase, dm, billingClient, diamondProduct, oldUnConsumed)
        }
    }

    suspend fun consumePurchaseToken(
        purchase: Purchase,
        dm: DataManager,
        billingClient: BillingClient,
        diamondProduct: DiamondProduct?,
        oldUnConsumed: Boolean = false
    ) {
        val consumeParams =
            ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken)

        try {
            // The result comes back in a callback, so this function returns before consumption
            // finishes. A non-OK code goes to consumePurchaseFailed with the debug message, and OK
            // goes to syncServerPayment with the same oldUnConsumed flag.
            billingClient.consumeAsync(consumeParams.build()) { result, _ ->
                if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                    consumePurchaseFailed(result.debugMessage)
                } else {
                    syncServerPayment(purchase, dm, billingClient, diamondProduct, oldUnConsumed)
                }
            }
        } catch (e: Exception) {
            // An exception whose message is null is swallowed without reaching
            // consumePurchaseFailed.
            e.message?.let {
                consumePurchaseFailed(it)
            }
        }
    }

    suspend fun consumeUnconsumedPurchaseToken(
        billingClient: BillingClient,
        diamondProduct: DiamondProduct?,
        dm: DataManager
    ): Unit = withContext(MainScope().coroutineContext) {
        val result = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
        // Takes the first cached in-app purchase whose sku equals the product's; when
        // diamondProduct or its details are null, the comparison is against null.
        val unConsumedPurchase = result.purchasesList?.firstOrNull {
            it.sku == diamondProduct?.skuDetails?.sku
        }
        if (unConsumedPurchase != null) {
            try {
                // Passing true makes a successful server payment end in a retry of the billing
                // flow rather than in consumePurchaseSuccess.
                consumePurchase(unConsumedPurchase, dm, billingClient, diamondProduct, true)
            } catch (e: Exception) {
                e.message?.let {
                    consumePurchaseFailed(it)
                }
            }
        }
    }

    suspend fun getProductsDetails(
        billingClient: BillingClient,
        skuList: List<String>,
        onLoad: (SkuDetailsResult) -> Unit
    ) {
        val productSKU = SkuDetailsParams.newBuilder()
        productSKU.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
        // onLoad receives the whole result, including a failed response code or a null details
        // list, so the caller must check it.
        onLoad(billingClient.querySkuDetails(productSKU.build()))
    }

    fun launchBillingFlow(
        activity: Activity?,
        billingClient: BillingClient,
        skuDetails: SkuDetails
    ) {
        val purchasePrice = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
        // With a null activity no flow is launched and no error is reported.
        activity?.let {
            billingClient.launchBillingFlow(it, purchasePrice);
        }
    }

    suspend fun notifyPayments(
        diamondProduct: DiamondProduct?,
        dm: DataManager,
        purchase: Purchase,
        billingClient: BillingClient
    ) {
        // Without a product nothing is logged, acknowledged or reported.
        diamondProduct ?: return

        Log.v("payment", "price = ${diamondProduct.product.price()}")
        Log.v("payment", "productId = ${diamondProduct.skuDetails.sku}")
        Log.v("payment", "packageName = ${purchase.packageName}")
        try {
            // An already acknowledged purchase returns here without being consumed and without a
            // success callback.
            if (purchase.isAcknowledged) {
                return
            }
            val acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)

            // Despite its name, this holds the BillingResult of the acknowledgement.
            val acknowledgePurchaseResponseListener =
                withContext(Dispatchers.IO) {
                    billingClient.acknowledgePurchase(
                        acknowledgePurchaseParams.build()
                    )
                }

            // A failed acknowledgement returns silently, with neither success nor failure
            // callback.
            if (acknowledgePurchaseResponseListener.responseCode != BillingClient.BillingResponseCode.OK) {
                return
            }
            consumePurchase(purchase, dm, billingClient, diamondProduct)
            // This fires once consumePurchase returns, which can be before the asynchronous
            // consume callback has run.
            notifyPaymentsSuccess()
        } catch (e: Exception) {
            notifyPaymentsFailed(e)
        }
    }

    fun notifyPaymentsSuccess()

    fun notifyPaymentsFailed(exception: Exception)

    fun consumePurchaseSuccess()

    fun syncServerPayment(
        purchase: Purchase,
        dm: DataManager,
        billingClient: BillingClient,
        diamondProduct: DiamondProduct?,
        oldUnConsumed: Boolean = false
    )

    fun retryBillingFlowForOldUnConsumedToken()

    fun consumePurchaseFailed(message: String)

    suspend fun paymentServer(
        purchase: Purchase?,
        dm: DataManager,
        billingClient: BillingClient,
        diamondProduct: DiamondProduct?,
        oldUnConsumed: Boolean = false
    ) {
        diamondProduct ?: return
        purchase ?: return

        // A missing or non-numeric price is sent as 0.0.
        val res = dm.payRepo.payments(
            PaymentDiamondsRequest(
                purchaseToken = purchase.purchaseToken,
                client = "Android",
                price = (diamondProduct.product.price()?.toDoubleOrNull() ?: 0.0),
                productId = diamondProduct.skuDetails.sku,
                packageName = purchase.packageName
            )
        )
        // A null response credits nothing and triggers no callback.
        if (res != null) {
            val user = dm.pref.user
            // For example, a diamonds value of 50 adds 50 to the balance, and a null value adds 0.
            val tkBalance = diamondProduct.product.getDiamondsValue()?.toInt() ?: 0

            user?.apply {
                // A null balance stays null, because plus is only called through the safe call.
                this.tokenBalance = this.tokenBalance?.plus(tkBalance)
            }

            dm.pref.user = user
            // Sets the game list flag after the user is saved.
            dm.pref.gameListChanged.value = true

            if (oldUnConsumed) {
                retryBillingFlowForOldUnConsumedToken()
            } else {
                consumePurchaseSuccess()
            }
        }
    }
}
