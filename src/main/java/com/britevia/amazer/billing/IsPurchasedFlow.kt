/*
 * Turns a SkuState flow into a Boolean flow; each collect collects upstream again through an
 * IsPurchasedCollector wrapping the caller's collector.
 */
package com.britevia.amazer.billing

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class IsPurchasedFlow(private val upstream: Flow<BillingDataSource.SkuState>) : Flow<Boolean> {
    public override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(IsPurchasedCollector(collector, this))
    }
}
