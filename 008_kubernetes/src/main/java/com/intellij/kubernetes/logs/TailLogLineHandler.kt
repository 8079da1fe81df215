/*
 * Passes one tail log line, its time slice and the filled old-logs set straight to onNewLog.
 */
package com.intellij.kubernetes.logs

import java.util.concurrent.ConcurrentSkipListSet

internal suspend fun KubernetesFastLogProvider.handleTailLogLine(
  timeSlice: TimeSlice,
  oldLogsFilled: ConcurrentSkipListSet<KubernetesContextLog>,
  log: KubernetesContextLog,
) {
  onNewLog(timeSlice, log, oldLogsFilled)
}
