/*
 * Play Billing Library 3.x (billing-ktx) stand-in: the suspending querySkuDetails/acknowledgePurchase and SkuDetailsResult.
 */
package com.android.billingclient.api

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

data class SkuDetailsResult(
    val billingResult: BillingResult,
    val skuDetailsList: List<SkuDetails>?
)

/**
 * Unlike billing-ktx, which awaits a CompletableDeferred, suspendCoroutine here stays suspended
 * through cancellation until the callback fires.
 */
suspend fun BillingClient.querySkuDetails(params: SkuDetailsParams): SkuDetailsResult =
    suspendCoroutine { cont ->
        querySkuDetailsAsync(params) { result, list -> cont.resume(SkuDetailsResult(result, list)) }
    }

suspend fun BillingClient.acknowledgePurchase(params: AcknowledgePurchaseParams): BillingResult =
    suspendCoroutine { cont ->
        acknowledgePurchase(params) { result -> cont.resume(result) }
    }
