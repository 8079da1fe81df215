/*
 * Exposes an untyped flow as a flow of watch status changes by collecting the source through
 * WatchStatusChangedEventFilterCollector.
 */
package com.intellij.kubernetes.util

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class WatchStatusChangedEventFlow(private val flow: Flow<Any>) : Flow<WatchStatusChangedEvent> {

    override suspend fun collect(collector: FlowCollector<WatchStatusChangedEvent>) {
        flow.collect(WatchStatusChangedEventFilterCollector(collector))
    }

}
