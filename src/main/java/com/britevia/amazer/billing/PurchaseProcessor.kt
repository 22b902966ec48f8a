/*
 * Finishes one Google Play purchase for BillingDataSource. process uses the purchase's SKUs and
 * the shared hasConsumables flag to choose between consuming and acknowledging, marks acknowledged
 * SKUs as purchased, and emits the SKUs on newPurchaseFlow. The flag is a Ref, so the caller sees
 * the decision made here.
 */
package com.britevia.amazer.billing

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.acknowledgePurchase
import kotlin.jvm.internal.Ref

internal class PurchaseProcessor(
    private val purchase: Purchase,
    private val billingDataSource: BillingDataSource,
    private val hasConsumables: Ref.BooleanRef,
) {
    /**
     * Starting from false with only A auto-consumed: SKUs [A, B] set the flag true at A, then
     * false at B and stop, so the purchase is acknowledged; [B, A] leave it false at B and set it
     * true at A, so the purchase is consumed.
     */
    public suspend fun process() {
        for (sku in purchase.skus) {
            if (billingDataSource.knownAutoConsumeSKUs.contains(sku)) {
                hasConsumables.element = true
            } else if (hasConsumables.element) {
                // Found both consumable and non consumable items, no need to continue
                hasConsumables.element = false
                break
            }
        }
        if (hasConsumables.element) {
            billingDataSource.consumePurchase(purchase)
        } else {
            // Already acknowledged purchases are not reported again
            if (purchase.isAcknowledged) {
                // Returning here also skips the newPurchaseFlow emit at the end.
                return
            }
            val params: AcknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
            // This suspending billing-ktx call keeps process suspended until Play answers.
            val result: BillingResult = billingDataSource.billingClient.acknowledgePurchase(params)
            // Only a zero response code marks the SKUs acknowledged; otherwise their states stay
            // as they were, but the SKUs are still emitted below.
            if (result.responseCode == 0) {
                val purchases: List<String> = purchase.skus
                for (sku in purchases) {
                    billingDataSource.setSkuState(sku, BillingDataSource.SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED)
                }
            }
        }
        // tryEmit does not suspend and is reached after a consume or after any acknowledge
        // attempt.
        billingDataSource.newPurchaseFlow.tryEmit(purchase.skus)
        return
    }
}
