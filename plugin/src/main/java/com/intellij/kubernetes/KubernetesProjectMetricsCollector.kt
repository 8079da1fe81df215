/*
 * Gathers per-project Kubernetes usage statistics from the project's API provider and settings,
 * all into one event log group. getMetrics reads the provider's API models, its actual state and
 * stored state, and the project settings. It always emits model, context and config-file counts,
 * and emits namespace and watch figures only when at least one model exists.
 */
package com.intellij.kubernetes

import com.intellij.internal.statistic.beans.MetricEvent
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.service.fus.collectors.ProjectUsagesCollector
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.api.settings.KubernetesApiProjectSettings
import com.intellij.openapi.project.Project

internal class KubernetesProjectMetricsCollector : ProjectUsagesCollector() {

  private val GROUP = EventLogGroup("kubernetes.project.metrics", 3)
  private val MODELS_COUNT: EventId1<Int> = GROUP.registerEvent("apiModels.size.used", EventFields.RoundedInt("count"))
  private val AVAILABLE_CONTEXTS: EventId1<Int> = GROUP.registerEvent("available.contexts.used", EventFields.RoundedInt("count"))
  /**
   * Pairs the number of config paths in the project settings with the number of configured
   * contexts in the provider's stored state.
   */
  private val CONFIG_FILES = GROUP.registerEvent(
                                "config.files.used",
                                EventFields.RoundedInt("settings"),
                                EventFields.RoundedInt("attached"))
  private val NAMESPACES_STAT = GROUP.registerEvent(
                                "namespaces.count.used",
                                EventFields.RoundedInt("max"),
                                EventFields.Double("avr"))

  private val WATCH_INFO = GROUP.registerEvent(
    "watch.info",
    EventFields.RoundedInt("starts"),
    EventFields.RoundedInt("stops"),
    EventFields.RoundedInt("startFails"),
  )

  override fun getGroup(): EventLogGroup {
    return GROUP
  }

  override fun getMetrics(project: Project): Set<MetricEvent> {
    val result = mutableSetOf<MetricEvent>()
    val apiProvider = KubernetesApiProvider.getInstance(project)
    result.add(MODELS_COUNT.metric(apiProvider.getApiModels().size))

    result.add(AVAILABLE_CONTEXTS.metric(apiProvider.actualState.availableContexts.size))
    val apiSettings = KubernetesApiProjectSettings.getInstance(project)

    result.add(CONFIG_FILES.metric(apiSettings.state.configPaths.size, (apiProvider as KubernetesApiProvider).state.configuredContexts.size))
    val namespacesCounts = apiProvider.getApiModels().map { it.getKnownNamespaces().size }
    // Guarded because max() throws on an empty list. For models that know 2, 3 and 7 namespaces,
    // this reports max 7 and avr 4.0.
    if (namespacesCounts.isNotEmpty()){
      result.add(NAMESPACES_STAT.metric(namespacesCounts.max(), namespacesCounts.average()))
    }
    // Each snapshot is read by index as starts, stops and start failures, so it needs at least
    // three entries. The values are summed over all models: for example, [4,1,0] and [2,2,1] give
    // 6, 3 and 1.
    val watchesCounts = apiProvider.getApiModels().map { ((it as KubernetesApiModel).watchApiUsageStatistic.roundedSnapShot) }
    if (watchesCounts.isNotEmpty()){

      val startsCount = watchesCounts.sumOf { (it[0]) }
      val stopsCount = watchesCounts.sumOf { (it[1]) }
      val startFails = watchesCounts.sumOf { (it[2]) }

      result.add(WATCH_INFO.metric(startsCount, stopsCount, startFails))
    }


    return result
  }
}
