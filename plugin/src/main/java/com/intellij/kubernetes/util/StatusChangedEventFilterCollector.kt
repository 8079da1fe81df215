/*
 * Narrows state value events to status changes: only watch and manual-update status events reach
 * the wrapped collector, and all others are dropped.
 */
package com.intellij.kubernetes.util

import kotlinx.coroutines.flow.FlowCollector

class StatusChangedEventFilterCollector(
    private val collector: FlowCollector<StateValueEvent>
) : FlowCollector<StateValueEvent> {

    override suspend fun emit(value: StateValueEvent) {
        if (value is WatchStatusChangedEvent || value is ManualUpdateStatusChangedEvent) {
            collector.emit(value)
        }
    }

}
