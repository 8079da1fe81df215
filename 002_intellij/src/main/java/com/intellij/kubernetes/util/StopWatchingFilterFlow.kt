/*
 * Exposes an upstream stop-watching flow whose collection goes through a
 * StopWatchingFilterCollector that wraps the caller's collector.
 */
package com.intellij.kubernetes.util

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class StopWatchingFilterFlow(private val upstream: Flow<StopWatchingEvent>) :
  Flow<StopWatchingEvent> {

  override suspend fun collect(collector: FlowCollector<StopWatchingEvent>) {
    upstream.collect(StopWatchingFilterCollector(collector))
  }
}
