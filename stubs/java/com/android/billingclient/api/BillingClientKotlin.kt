// Stands in for the billing-ktx suspend extensions (com.android.billingclient:billing-ktx 4.x) over the stand-in BillingClient.
package com.android.billingclient.api

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

data class ConsumeResult(val billingResult: BillingResult, val purchaseToken: String?)

data class PurchasesResult(val billingResult: BillingResult, val purchasesList: List<Purchase>)

suspend fun BillingClient.acknowledgePurchase(params: AcknowledgePurchaseParams): BillingResult =
    suspendCoroutine { continuation -> acknowledgePurchase(params) { continuation.resume(it) } }

suspend fun BillingClient.consumePurchase(params: ConsumeParams): ConsumeResult =
    suspendCoroutine { continuation -> consumeAsync(params) { result, token -> continuation.resume(ConsumeResult(result, token)) } }

suspend fun BillingClient.queryPurchasesAsync(skuType: String): PurchasesResult =
    suspendCoroutine { continuation -> queryPurchasesAsync(skuType) { result, list -> continuation.resume(PurchasesResult(result, list)) } }
