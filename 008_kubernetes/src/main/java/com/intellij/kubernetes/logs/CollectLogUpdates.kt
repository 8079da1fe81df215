/*
 * Publishes a snapshot of the visible tail once, then publishes a fresh snapshot each time the
 * update signal stays quiet for 100 ms; collect keeps this suspended until its scope is cancelled.
 */
package com.intellij.kubernetes.logs

import java.util.concurrent.ConcurrentSkipListSet
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.debounce

internal suspend fun KubernetesFastLogProvider.collectLogUpdates(visibleLogsTail: ConcurrentSkipListSet<KubernetesContextLog>,
                                                                 updatesDebounceFlow: MutableSharedFlow<Unit>) {
  publishLogUpdates(true, visibleLogsTail.toList(), true)
  updatesDebounceFlow.debounce(100)
    .collect {
      publishLogUpdates(true, visibleLogsTail.toList())
    }
}
