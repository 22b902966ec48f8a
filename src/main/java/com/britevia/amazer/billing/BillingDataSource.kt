package com.britevia.amazer.billing

import android.app.Activity
import android.app.Application
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.consumePurchase
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/**
 * Play Billing for the given products: loads their store details, runs a purchase flow, and
 * consumes (auto-consume products) or acknowledges what was bought. The server credits a purchase
 * only from the consumed purchase's receipt.
 */
class BillingDataSource private constructor(
    application: Application,
    knownInappSKUs: Array<String>?,
    autoConsumeSKUs: Array<String>?
) : PurchasesUpdatedListener, BillingClientStateListener {

    enum class SkuState {
        SKU_STATE_UNPURCHASED, SKU_STATE_PENDING, SKU_STATE_PURCHASED, SKU_STATE_PURCHASED_AND_ACKNOWLEDGED
    }

    private val scope = MainScope()
    private val knownInappSKUs: List<String> = knownInappSKUs?.toList() ?: emptyList()
    val knownAutoConsumeSKUs: Set<String> = autoConsumeSKUs?.toSet() ?: emptySet()
    private val skuStates = HashMap<String, SkuState>()
    private val skuDetails = HashMap<String, SkuDetails>()
    private var setupFinished = false

    val billingClient: BillingClient = BillingClient.newBuilder(application).setListener(this).enablePendingPurchases().build()
    val newPurchaseFlow = MutableSharedFlow<List<String>>(extraBufferCapacity = 1)
    private val purchaseConsumedFlow = MutableSharedFlow<List<String>>()
    val consumedPurchases: Flow<List<String>> get() = purchaseConsumedFlow
    val billingFlowInProcess = MutableStateFlow(false)
    var lastBillingResult: BillingResult? = null
        private set
    var lastConsumedPurchase: Purchase? = null
        private set

    init {
        billingClient.startConnection(this)
    }

    fun isBillingSetupFinished(): Boolean = setupFinished

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            Log.e(TAG, "billing setup failed: " + billingResult.debugMessage)
            return
        }
        val params = SkuDetailsParams.newBuilder().setType(BillingClient.SkuType.INAPP).setSkusList(knownInappSKUs).build()
        billingClient.querySkuDetailsAsync(params) { result, list ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) list?.forEach { skuDetails[it.sku] = it }
            setupFinished = true
        }
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP) { result, purchases ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) processPurchaseList(purchases)
        }
    }

    override fun onBillingServiceDisconnected() {
        billingClient.startConnection(this)
    }

    /** Calls back with the store details of every product known so far, by product id. */
    fun getSkuPriceAllForJAVA(callback: (HashMap<String, SkuDetails>) -> Unit) {
        callback(HashMap(skuDetails))
    }

    fun launchBillingFlow(activity: Activity, sku: String) {
        val details = skuDetails[sku]
        if (details == null) {
            lastBillingResult = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE)
                .setDebugMessage("no store details for $sku").build()
            billingFlowInProcess.value = false
            return
        }
        lastBillingResult = null
        val result = billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details).build())
        if (result.responseCode == BillingClient.BillingResponseCode.OK) billingFlowInProcess.value = true
        else lastBillingResult = result
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        lastBillingResult = billingResult
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) processPurchaseList(purchases)
        billingFlowInProcess.value = false
    }

    private fun processPurchaseList(purchases: List<Purchase>) {
        for (purchase in purchases) {
            if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                for (sku in purchase.skus) setSkuState(sku, SkuState.SKU_STATE_PENDING)
                continue
            }
            for (sku in purchase.skus) setSkuState(sku, if (purchase.isAcknowledged) SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED else SkuState.SKU_STATE_PURCHASED)
            scope.launch { PurchaseProcessor(purchase, this@BillingDataSource, Ref.BooleanRef()).process() }
        }
    }

    fun setSkuState(sku: String, state: SkuState) {
        skuStates[sku] = state
    }

    suspend fun consumePurchase(purchase: Purchase) {
        val result = billingClient.consumePurchase(ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build())
        if (result.billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            Log.e(TAG, "consume failed: " + result.billingResult.debugMessage)
            return
        }
        for (sku in purchase.skus) setSkuState(sku, SkuState.SKU_STATE_UNPURCHASED)
        lastConsumedPurchase = purchase
        purchaseConsumedFlow.emit(purchase.skus)
    }

    companion object {
        private const val TAG = "BillingDataSource"

        @JvmStatic
        fun getInstance(application: Application, knownInappSKUs: Array<String>?, knownSubscriptionSKUs: Array<String>?, autoConsumeSKUs: Array<String>?): BillingDataSource =
            BillingDataSource(application, knownInappSKUs, autoConsumeSKUs)
    }
}
