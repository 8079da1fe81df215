/*
 * Wraps an event flow so that each collector sees only status-change events, by collecting the
 * source through StatusChangedEventFilterCollector.
 */
package com.intellij.kubernetes.util

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class StatusChangedEventFlow(private val flow: Flow<StateValueEvent>) : Flow<StateValueEvent> {

    override suspend fun collect(collector: FlowCollector<StateValueEvent>) {
        flow.collect(StatusChangedEventFilterCollector(collector))
    }

}
