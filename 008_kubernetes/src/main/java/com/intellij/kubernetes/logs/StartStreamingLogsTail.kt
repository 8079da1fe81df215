/*
 * Downloads the tail lines from endTimestamp up to now, adds them to consistentCache and relaxes
 * the cache's consistent range for that slice.
 */
package com.intellij.kubernetes.logs

import java.time.Instant

internal suspend fun KubernetesFastLogProvider.startStreamingLogsTail(endTimestamp: Instant) {
  val timeSlice = TimeSlice(endTimestamp, Instant.now())
  val range = downloadTailLinesInTimeRange(timeSlice)

  consistentCache += (range)
  consistentCache.relaxConsistentLogsRange(timeSlice)

}
