/*
 * Handles one incoming log by storing it in the consistent cache and queueing it for pattern
 * processing. Only if it passes the filter is it added, under the mutex, to the visible tail
 * capped at 250 entries, and the debounced publisher is signalled.
 */
package com.intellij.kubernetes.logs

import java.util.concurrent.ConcurrentSkipListSet
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal suspend fun KubernetesFastLogProvider.processLog(log: KubernetesContextLog,
                                                          logsTailMutex: Mutex,
                                                          updatesDebounceFlow: MutableSharedFlow<Unit>,
                                                          visibleLogsTail: ConcurrentSkipListSet<KubernetesContextLog>) {
  consistentCache += listOf(log)
  stateManager.apiModel.logsToProcessPatterns.send(log)
  if (!stateManager.filterModel.apply(log)) {
    return
  }
  logsTailMutex.withLock {
    visibleLogsTail.add(log)
    // keep only the newest 250 visible lines
    while (visibleLogsTail.size > 250) {
      visibleLogsTail.remove(visibleLogsTail.first())
    }
  }
  // tryEmit does not suspend, and the collector in collectLogUpdates reads the tail itself.
  updatesDebounceFlow.tryEmit(Unit)
}
