/*
 * Turns a flow of process events into serialised events, emitting one output per input in the same
 * order.
 */
package com.intellij.kubernetes.api

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SerializingFlow(private val flow: Flow<ProcessFlowEvent>,
                      private val serializer: SingleProcessStatefulSerializer) : Flow<SerialisedProcessFlowEvent> {
    override suspend fun collect(collector: FlowCollector<SerialisedProcessFlowEvent>) {
        // Every event goes through the same serializer instance, so any state it keeps carries
        // over from one event to the next.
        flow.collect { event ->
            collector.emit(serializer.serialize(event))
        }
    }
}
