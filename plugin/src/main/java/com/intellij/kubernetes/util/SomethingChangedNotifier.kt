/*
 * Turns every state value event, whatever its kind, into one SomethingChangedListener notification
 * on the project's message bus; the event's content is never read.
 */
package com.intellij.kubernetes.util

import com.intellij.kubernetes.api.KubernetesApiModel

import kotlinx.coroutines.flow.FlowCollector

private class SomethingChangedNotifier(
    private val stateFlowValue: StateFlowValue<*, *>
) : FlowCollector<StateValueEvent> {

    override suspend fun emit(event: StateValueEvent) {
        stateFlowValue.project.messageBus.syncPublisher(KubernetesApiModel.SomethingChangedListener.TOPIC).onSomethingChanged()
    }

}
