/*
 * Accepts values of any type and forwards only WatchStatusChangedEvent instances to the typed
 * collector, dropping everything else.
 */
package com.intellij.kubernetes.util

import kotlinx.coroutines.flow.FlowCollector

class WatchStatusChangedEventFilterCollector(
    private val collector: FlowCollector<WatchStatusChangedEvent>
) : FlowCollector<Any> {

    override suspend fun emit(value: Any) {
        if (value is WatchStatusChangedEvent) {
            collector.emit(value)
        }
    }

}
