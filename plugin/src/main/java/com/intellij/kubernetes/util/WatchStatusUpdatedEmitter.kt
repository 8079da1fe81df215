/*
 * Forwards each collected watch status change, unchanged, to emitWatchStatusUpdatedEvent on the
 * wrapped StateFlowValue's API model.
 */
package com.intellij.kubernetes.util

import kotlinx.coroutines.flow.FlowCollector

private class WatchStatusUpdatedEmitter(
    private val stateFlowValue: StateFlowValue<*, *>
) : FlowCollector<WatchStatusChangedEvent> {

    override suspend fun emit(event: WatchStatusChangedEvent) {
        stateFlowValue.apiModel.emitWatchStatusUpdatedEvent(event)
    }

}
