/*
 * Records watch API usage statistics for the project: four kinds of state value event each log one
 * WATCH_API_ACTION_TRIGGERED entry with a fixed label, and any other event is ignored.
 */
package com.intellij.kubernetes.util

import com.intellij.kubernetes.KubernetesUsageTriggerCollector

import kotlinx.coroutines.flow.FlowCollector

private class WatchApiUsageCollector(
    private val stateFlowValue: StateFlowValue<*, *>
) : FlowCollector<StateValueEvent> {

    override suspend fun emit(value: StateValueEvent) {
        when (value) {
            is ManualUpdateFailedEvent ->
                KubernetesUsageTriggerCollector.WATCH_API_ACTION_TRIGGERED.log(stateFlowValue.project, "get-action-forbidden")
            is WatchStoppedWithException ->
                KubernetesUsageTriggerCollector.WATCH_API_ACTION_TRIGGERED.log(stateFlowValue.project, "watch-action-forbidden")
            is WatchStartFailed ->
                KubernetesUsageTriggerCollector.WATCH_API_ACTION_TRIGGERED.log(stateFlowValue.project, "watch-failed-to-start")
            // WatchStartedEvent is matched by equality rather than by type, unlike the three
            // branches above, so it has to be a single shared instance for this branch to fire.
            WatchStartedEvent ->
                KubernetesUsageTriggerCollector.WATCH_API_ACTION_TRIGGERED.log(stateFlowValue.project, "watch-successfully-started")
            else -> Unit
        }
    }
}
