/*
 * Turns a flow of serialised process events into process events, emitting one output per input in
 * the same order.
 */
package com.intellij.kubernetes.api

import com.intellij.execution.process.ProcessHandler
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DeserializingFlow(private val flow: Flow<SerialisedProcessFlowEvent>,
                        private val pc: ProcessHandler) : Flow<ProcessFlowEvent> {
    override suspend fun collect(collector: FlowCollector<ProcessFlowEvent>) {
        // Upstream events flow only while this is collected, and each one goes through deserialize
        // with the process handler before it is emitted.
        flow.collect { event ->
            collector.emit(deserialize(event, pc))
        }
    }
}
