/* Stand-in for the IDE host: the collectors of usage statistics; nothing collects them here. */
package com.intellij.internal.statistic.service.fus.collectors

import com.intellij.internal.statistic.beans.MetricEvent
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.openapi.project.Project

abstract class FeatureUsagesCollector {
  open fun getGroup(): EventLogGroup? = null
  open fun getGroupId(): String = getGroup()?.id ?: javaClass.name
  open fun getVersion(): Int = getGroup()?.version ?: 1
}

abstract class CounterUsagesCollector : FeatureUsagesCollector()

abstract class ProjectUsagesCollector : FeatureUsagesCollector() {
  open fun getMetrics(project: Project): Set<MetricEvent> = emptySet()
  open suspend fun collect(project: Project): Set<MetricEvent> = getMetrics(project)
}

abstract class ApplicationUsagesCollector : FeatureUsagesCollector() {
  open fun getMetrics(): Set<MetricEvent> = emptySet()
  open suspend fun getMetricsAsync(): Set<MetricEvent> = getMetrics()
}

/** The old counter-event logger; nothing is recorded. */
class FUCounterUsageLogger private constructor() {
  companion object {
    private val instance = FUCounterUsageLogger()
    /**
     * No logging methods exist on this stub.
     */
    @JvmStatic fun getInstance(): FUCounterUsageLogger = instance
  }
}
