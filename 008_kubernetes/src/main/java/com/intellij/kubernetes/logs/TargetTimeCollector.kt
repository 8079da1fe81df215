/*
 * Jumps the log view to an emitted instant. Under background progress it downloads logs missing
 * before or after the consistent cache range and widens that range, then stops streaming and
 * publishes the logs around the target. Other failures are logged as warnings.
 */
package com.intellij.kubernetes.logs

import com.intellij.openapi.diagnostic.Logger
import com.intellij.platform.ide.progress.withBackgroundProgress

import java.time.Instant
import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.FlowCollector

internal class TargetTimeCollector(private val provider: KubernetesFastLogProvider) : FlowCollector<Instant> {

  override suspend fun emit(value: Instant) {
    try {
      withBackgroundProgress(provider.stateManager.apiModel.project, "Jumping to target time") {
        // A null begin time becomes Instant.MAX, so an empty range always takes the backward
        // download.
        when {
          (provider.consistentCache.consistentLogsRange.beginTime ?: Instant.MAX).isAfter(value) -> {
            // The slice runs from one follow period before the target to the cached begin, or to
            // one period after the target when there is no begin.
            val newTimeSlice = TimeSlice(
              value.minusSeconds(DEFAULT_LOG_FOLLOW_TIME_PERIOD.inWholeSeconds),
              provider.consistentCache.consistentLogsRange.beginTime ?: value.plusSeconds(DEFAULT_LOG_FOLLOW_TIME_PERIOD.inWholeSeconds)
            )

            val newLogs = provider.downloadLogsInTimeRange(newTimeSlice)

            provider.consistentCache += newLogs
            provider.consistentCache.relaxConsistentLogsRange(newTimeSlice)
          }
        }

        when {
          (provider.consistentCache.consistentLogsRange.endTime ?: Instant.MIN).isBefore(value) -> {
            // This mirrors the backward case: from the cached end, or one period before the
            // target, to one period after it.
            val newTimeSlice = TimeSlice(
              provider.consistentCache.consistentLogsRange.endTime ?: value.minusSeconds(DEFAULT_LOG_FOLLOW_TIME_PERIOD.inWholeSeconds),
              value.plusSeconds(DEFAULT_LOG_FOLLOW_TIME_PERIOD.inWholeSeconds)
            )
            val downloadedLogs = provider.downloadLogsInTimeRange(newTimeSlice)

            provider.consistentCache += downloadedLogs
            provider.consistentCache.relaxConsistentLogsRange(newTimeSlice)
          }
        }
      }

      val logsAround = provider.filteredConsistentCache.getLogsAround(value)
      provider.stopStreamingLogs()
      provider.publishLogUpdates(next = true, logs = logsAround, notifyIfEquals = true)
    }
    catch (e: CancellationException) {
      throw e
    }
    catch (e: Exception) {
      Logger.getInstance(KubernetesFastLogProvider::class.java).warn(e)
    }
  }
}
