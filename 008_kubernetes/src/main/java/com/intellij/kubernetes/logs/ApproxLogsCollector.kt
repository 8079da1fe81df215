/*
 * Whenever any value arrives, rebuilds the filtered cache from the consistent cache and
 * republishes the logs around the previously shown position.
 */
package com.intellij.kubernetes.logs

import java.time.Instant

import kotlinx.coroutines.flow.FlowCollector

internal class ApproxLogsCollector<T>(private val provider: KubernetesFastLogProvider) : FlowCollector<T> {

  override suspend fun emit(value: T) {
    val approxLastLogs = provider.lastEmittedLogsList.get().logs
    // The middle entry approximates the visible position, so five logs give index 2; an empty list
    // falls back to now.
    val approxTimestamp: Instant = if (approxLastLogs.isEmpty()) Instant.now() else approxLastLogs[approxLastLogs.size / 2].timestamp
    provider.filteredConsistentCache.clear()
    provider.filteredConsistentCache += provider.consistentCache.snapshot

    val logsAround = provider.filteredConsistentCache.getLogsAround(approxTimestamp)
    provider.stopStreamingLogs()
    provider.publishLogUpdates(next = true, logs = logsAround, notifyIfEquals = true)
  }
}
