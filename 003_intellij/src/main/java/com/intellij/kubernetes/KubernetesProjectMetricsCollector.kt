/*
 * Reports per-project Kubernetes usage statistics to the IDE usage event log. It registers one
 * event group with four events, and when metrics are requested for a project it reads the
 * project's API provider and settings to fill them. The values sent are the number of API models,
 * available contexts and configured config paths, plus the largest and average count of known
 * namespaces across models.
 */
package com.intellij.kubernetes

import com.intellij.internal.statistic.beans.MetricEvent
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.eventLog.events.EventId2
import com.intellij.internal.statistic.service.fus.collectors.ProjectUsagesCollector
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.api.settings.KubernetesApiProjectSettings
import com.intellij.openapi.project.Project

class KubernetesProjectMetricsCollector : ProjectUsagesCollector() {

  /**
   * Every event below is registered on this group, so the group id and version cover all four
   * metrics.
   */
  private val GROUP = EventLogGroup("kubernetes.project.metrics", 1)
  private val MODELS_COUNT: EventId1<Int> = GROUP.registerEvent("apiModels.size.used", EventFields.RoundedInt("count"))
  private val AVAILABLE_CONTEXTS: EventId1<Int> = GROUP.registerEvent("available.contexts.used", EventFields.RoundedInt("count"))
  private val CONFIG_FILES: EventId1<Int> = GROUP.registerEvent("config.files.used", EventFields.RoundedInt("settings"))
  private val NAMESPACES_STAT: EventId2<Int, Double> = GROUP.registerEvent("namespaces.count.used",
                                                                           EventFields.RoundedInt("max"),
                                                                           EventFields.Double("avr"))

  override fun getGroup(): EventLogGroup {
    return GROUP
  }

  override fun getMetrics(project: Project): Set<MetricEvent> {
    return buildSet {
      val apiProvider = KubernetesApiProvider.getInstance(project)
      add(MODELS_COUNT.metric(apiProvider.apiModels.size))
      add(AVAILABLE_CONTEXTS.metric(apiProvider.actualState.availableContexts.size))
      add(CONFIG_FILES.metric(KubernetesApiProjectSettings.getInstance(project).state.configPaths.size))

      // Gives one entry per API model, the size of its known namespaces; for example, models
      // knowing 3 and 5 namespaces give max 5 and avr 4.0.
      val namespacesCount = apiProvider.apiModels.map { it.knownNamespaces.size }
      // With no models the list is empty, so this event is left out; max() on an empty list would
      // throw.
      if (namespacesCount.isNotEmpty()) {
        add(NAMESPACES_STAT.metric(namespacesCount.max(), namespacesCount.average()))
      }
    }
  }
}
