package com.britevia.amazer.billing

import kotlinx.coroutines.flow.FlowCollector

internal class SkuTitleCollector(private val downstream: FlowCollector<String>, private val flow: SkuTitleFlow) : FlowCollector<String?> {
    public override suspend fun emit(value: String?) {
        // Products whose store details have not loaded yet have no title; nothing is emitted for them.
        if (value != null) downstream.emit(value)
    }
}
