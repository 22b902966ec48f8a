/*
 * Maps each SkuState from upstream to whether it equals SKU_STATE_PURCHASED_AND_ACKNOWLEDGED and
 * forwards that boolean to the downstream collector.
 */
package com.britevia.amazer.billing

import kotlinx.coroutines.flow.FlowCollector

internal class IsPurchasedCollector(private val downstream: FlowCollector<Boolean>, private val flow: IsPurchasedFlow) : FlowCollector<BillingDataSource.SkuState> {
    public override suspend fun emit(value: BillingDataSource.SkuState) {
        val purchased = (value == BillingDataSource.SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED)
        downstream.emit(purchased)
        return
    }
}
