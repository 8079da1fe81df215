/*
 * Narrows a stop-watching event flow to WatchLastStopState values by collecting upstream through
 * the filtering collector.
 */
package com.intellij.kubernetes.util

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class WatchLastStopStateFlow(private val upstream: Flow<StopWatchingEvent>) :
  Flow<WatchLastStopState> {

  override suspend fun collect(collector: FlowCollector<WatchLastStopState>) {
    upstream.collect(WatchLastStopStateCollector(collector))
  }
}
