/*
 * Forwards only WatchLastStopState values from a stop-watching event stream to the wrapped
 * collector and ignores other events.
 */
package com.intellij.kubernetes.util

import kotlinx.coroutines.flow.FlowCollector

internal class WatchLastStopStateCollector(private val collector: FlowCollector<WatchLastStopState>) : FlowCollector<StopWatchingEvent> {

  override suspend fun emit(value: StopWatchingEvent) {
    if (value is WatchLastStopState) collector.emit(value)
  }
}
