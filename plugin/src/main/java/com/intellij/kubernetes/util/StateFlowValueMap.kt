/*
 * Turns a flow of state events into a flow of their value lists.
 */
package com.intellij.kubernetes.util

import io.kubernetes.client.common.KubernetesObject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class StateFlowValueMap<T : KubernetesObject>(private val upstream: Flow<StateValueEvent>) : Flow<List<T>> {
  override suspend fun collect(collector: FlowCollector<List<T>>) {
    upstream.collect { event ->
      @Suppress("UNCHECKED_CAST")
      (event as ValueChangedEvent<T>)
      collector.emit(event.value)
    }
  }
}
