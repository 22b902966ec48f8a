/*
 * Exposes a nullable-string flow as a Flow<String> by collecting upstream through a
 * SkuTitleCollector wrapping the caller's collector.
 */
package com.britevia.amazer.billing

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SkuTitleFlow(private val upstream: Flow<String?>) : Flow<String> {
    public override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(SkuTitleCollector(collector, this))
    }
}
