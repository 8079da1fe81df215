/*
 * Contract for a log cache: logs are appended with +=, read as a snapshot or around a timestamp,
 * searched by predicate, and the covered range can be replaced through relaxConsistentLogsRange or
 * everything cleared.
 */
package com.intellij.kubernetes.logs

import java.time.Instant

/**
 *  Cache that contains logs from [consistentLogsRange] timeframe.
 */
internal interface ILogConsistentCache {
    val consistentLogsRange: TimeSlice
    val size: Int
    operator fun plusAssign(newLogs: Collection<KubernetesContextLog>)
    val snapshot: List<KubernetesContextLog>
    fun getLogsAround(timestamp: Instant): List<KubernetesContextLog>
    fun indexOfFirst(predicate: (KubernetesContextLog) -> Boolean): Int
    fun relaxConsistentLogsRange(newSlice: TimeSlice)
    fun clear()
}
