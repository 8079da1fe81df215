package com.intellij.kubernetes.logs

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import java.time.Instant

private val LOG: Logger = logger<ILogConsistentCache>()

/**
 * Widens the slice to include the timestamp; a missing bound is treated as MAX or MIN so the
 * timestamp alone becomes that bound.
 */
private fun TimeSlice.relax(timestamp: Instant): TimeSlice = TimeSlice(
        beginTime = minOf(timestamp, (this.beginTime ?: Instant.MAX)),
        endTime = maxOf(timestamp, (this.endTime ?: Instant.MIN))
)

/**
 * Returns the parts of this slice not covered by other; an unbounded this slice yields nothing.
 */
fun TimeSlice.diff(other: TimeSlice): List<TimeSlice> {
    if (this.beginTime == null || this.endTime == null) return emptyList()
    // We are interested only in instants not in already log loaded window in the cache

    // other slice is unbounded, the whole of this slice is returned
    if (other.beginTime == null || other.endTime == null) return listOf(this)

    // this slice starts after other one ends: from other's end up to this end
    if (this.beginTime > other.endTime) return listOf(TimeSlice(other.endTime, this.endTime))
    // this slice ends before other one begins: from this begin up to other's begin
    if (this.endTime < other.beginTime) return listOf(TimeSlice(this.beginTime, other.beginTime))
    // this time windows of this and other timeslices are intersected
    val intersectedResult = mutableListOf<TimeSlice>()
    // Overlap case: e.g. this 10..50, other 20..30 gives 10..20 and 30..50; if other covers this
    // fully the list is empty.
    if (this.beginTime < other.beginTime) intersectedResult.add(TimeSlice(this.beginTime, other.beginTime))
    if (this.endTime > other.endTime) intersectedResult.add(TimeSlice(other.endTime, this.endTime))
    return intersectedResult
}
