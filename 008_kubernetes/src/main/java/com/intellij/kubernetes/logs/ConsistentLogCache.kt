/*
 * Caches container logs for the fast log provider, loading time slices through its range download
 * and keeping a running total of log sizes that each addition pushes to largeLogsSizeFlow. On
 * every cache change it re-centers the shown logs on the middle of the last emitted list, stopping
 * streaming first, and tops up a small cache in the background.
 */
package com.intellij.kubernetes.logs

import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject
import com.intellij.openapi.project.Project
import java.time.Instant
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

internal class ConsistentLogCache(private val provider: KubernetesFastLogProvider,
                                  containersFlow: MutableStateFlow<List<KubernetesContainerObject>>,
                                  loadingFlow: MutableStateFlow<Boolean>,
                                  coroutineScope: CoroutineScope,
                                  project: Project) : LogConsistentContainerListFlowBasedCache(containersFlow, loadingFlow, coroutineScope, project) {

  /**
   * Sum of it.size over every log added through plusAssign; nothing in this class ever lowers it.
   */
  private val cacheSize = AtomicLong(0)

  override suspend fun getContainerLogsInTimeSlice(container: KubernetesContainerObject,
                                                   timeSlice: TimeSlice): List<KubernetesContextLog> {
    return provider.downloadContainerLogsInTimeRange(container, timeSlice)
  }

  override suspend fun onCacheChanged() {
    // while the cache is still small, fetch more lines in the background
    if (provider.filteredConsistentCache.size <= 250) {
      // This block runs concurrently, so the call below re-centers first and this block re-centers
      // again after the extra download.
      provider.coroutineScope.launch {
        provider.downloadNLogLinesUp(1000)
        updateLogsAroundCurrentTime()
      }
    }
    updateLogsAroundCurrentTime()
  }

  override fun plusAssign(newLogs: Collection<KubernetesContextLog>) {
    super.plusAssign(newLogs)
    cacheSize.addAndGet(newLogs.sumOf { it.size })
    onCacheSizeIncreased()
  }

  fun onCacheSizeIncreased() {
    val newValue = cacheSize.get()
    provider.stateManager.largeLogsSizeFlow.value = newValue
  }

  private suspend fun updateLogsAroundCurrentTime() {
    val approxLastLogs = (provider.lastEmittedLogsList.get() as KubernetesFastLogProvider.LogContextListWithScrollingDirection).logs
    // Takes the middle element of the last emitted list, for example index 5 of 10 logs; with no
    // logs it uses the current time.
    val approxTimestamp = if (approxLastLogs.isEmpty()) Instant.now() else approxLastLogs[approxLastLogs.size / 2].timestamp
    val cache = provider.filteredConsistentCache
    val logsAround = cache.getLogsAround(approxTimestamp!!)
    provider.stopStreamingLogs()
    provider.publishLogUpdates(true, logsAround, true)
  }
}
