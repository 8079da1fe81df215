/*
 * Keeps logs in a concurrent set ordered by the logs' natural order. It also tracks a time range
 * that grows to cover every non-empty batch added. clear resets both the set and the range.
 */
package com.intellij.kubernetes.logs

import java.time.Instant
import java.util.concurrent.ConcurrentSkipListSet

open class LogConsistentCache : ILogConsistentCache {
  protected val logsCache = ConcurrentSkipListSet<KubernetesContextLog>()
  private var _globalConsistentLogsRange = TimeSlice(null, null)
  override fun getConsistentLogsRange(): TimeSlice {
    return _globalConsistentLogsRange
  }

  override fun getSize(): Int {
    return logsCache.size
  }

  override fun getSnapshot(): List<KubernetesContextLog> {
    return logsCache.toList()
  }

  /**
   * Returns up to 250 logs, starting about 100 before the first log at or after the timestamp.
   * Example: 1000 logs and match at 300 give entries 200 to 449. A match at 950 gives the last
   * 250. No match (-1) gives the first 250.
   */
  override fun getLogsAround(timestamp: Instant): List<KubernetesContextLog> {
    val totalLogsNeeded = 250
    val newTimestampIndex = logsCache.indexOfFirst { it.timestamp >= timestamp }
    val start = (newTimestampIndex - 100).coerceAtLeast(0)
    val end = (start + totalLogsNeeded).coerceAtMost(logsCache.size)
    return logsCache.drop((end - totalLogsNeeded).coerceAtLeast(0)).take(totalLogsNeeded)
  }

  override fun indexOfFirst(predicate: (KubernetesContextLog) -> Boolean): Int {
    return logsCache.indexOfFirst(predicate)
  }

  override fun plusAssign(newLogs: Collection<KubernetesContextLog>) {
    logsCache += newLogs
    // Uses the batch's first and last elements as its time bounds.
    if (newLogs.isNotEmpty()) relaxConsistentLogsRange(TimeSlice(newLogs.first().timestamp, newLogs.last().timestamp))
  }

  override fun clear() {
    logsCache.clear()
    _globalConsistentLogsRange = TimeSlice(null, null)
  }

  /**
   * Only widens the range. Null bounds count as unbounded, and the new slice's bounds must be
   * non-null.
   */
  override fun relaxConsistentLogsRange(newSlice: TimeSlice) {
    _globalConsistentLogsRange = TimeSlice(
      minOf(newSlice.beginTime!!, _globalConsistentLogsRange.beginTime ?: Instant.MAX),
      maxOf(newSlice.endTime!!, _globalConsistentLogsRange.endTime ?: Instant.MIN)
    )
  }
}
