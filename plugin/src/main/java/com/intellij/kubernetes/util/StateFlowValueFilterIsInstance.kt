/*
 * Turns a flow of state events into one that passes on only the cleared events, in their upstream
 * order.
 */
package com.intellij.kubernetes.util

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class StateFlowValueFilterIsInstance(private val upstream: Flow<StateValueEvent>) : Flow<ValueClearedEvent> {
  override suspend fun collect(collector: FlowCollector<ValueClearedEvent>) {
    upstream.collect { event ->
      val filtered = when (event) {
        is ValueClearedEvent -> event
        else -> null
      }
      // Other events map to null and are dropped, not forwarded.
      if (filtered != null) {
        collector.emit(filtered)
      }
    }
  }
}
