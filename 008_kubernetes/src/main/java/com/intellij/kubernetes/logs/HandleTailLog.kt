/*
 * Passes a tail log, its time slice and the accumulator set straight to onNewLog, adding no logic
 * of its own.
 */
package com.intellij.kubernetes.logs

import java.util.concurrent.ConcurrentSkipListSet

internal suspend fun KubernetesFastLogProvider.handleTailLog(log: KubernetesContextLog,
                                                             timeSlice: TimeSlice,
                                                             acc: ConcurrentSkipListSet<KubernetesContextLog>) {
  onNewLog(timeSlice, log, acc)
}
