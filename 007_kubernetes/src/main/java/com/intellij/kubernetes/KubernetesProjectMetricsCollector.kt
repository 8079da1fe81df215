/*
 * Collects per-project Kubernetes usage: the number of API models, available kubeconfig contexts,
 * config paths in project settings versus configured context keys, namespace counts per model and
 * summed watch statistics. getMetrics reads everything from the project's KubernetesApiProvider
 * into one set. The namespace and watch events are added only when at least one model exists.
 */
package com.intellij.kubernetes

import com.intellij.internal.statistic.beans.MetricEvent
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.ProjectUsagesCollector
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.api.settings.KubernetesApiProjectSettings
import com.intellij.openapi.project.Project

internal class KubernetesProjectMetricsCollector : ProjectUsagesCollector() {

  private val GROUP = EventLogGroup("kubernetes.project.metrics", 3)
  private val MODELS_COUNT = GROUP.registerEvent(
    "apiModels.size.used",
    EventFields.RoundedInt("count")
  )
  private val AVAILABLE_CONTEXTS = GROUP.registerEvent(
    "available.contexts.used",
    EventFields.RoundedInt("count")
  )
  private val CONFIG_FILES = GROUP.registerEvent(
    "config.files.used",
    EventFields.RoundedInt("settings"),
    EventFields.RoundedInt("attached")
  )
  /**
   * max is the largest known-namespace count among models and avr their mean, e.g. models knowing
   * 2 and 5 namespaces give max 5 and avr 3.5.
   */
  private val NAMESPACES_STAT = GROUP.registerEvent(
    "namespaces.count.used",
    EventFields.RoundedInt("max"),
    EventFields.Double("avr"))

  private val WATCH_INFO = GROUP.registerEvent(
    "watch.info",
    EventFields.RoundedInt("starts"),
    EventFields.RoundedInt("stops"),
    EventFields.RoundedInt("startFails")
  )

  /**
   * Returning true makes the framework call getMetrics under read access.
   */
  override fun requiresReadAccess(): Boolean = true

  override fun getMetrics(project: Project): Set<MetricEvent> {
    val set = mutableSetOf<MetricEvent>()
    val apiProvider = KubernetesApiProvider.getInstance(project)
    set.add(MODELS_COUNT.metric(apiProvider.apiModels.size))
    set.add(AVAILABLE_CONTEXTS.metric(apiProvider.kubeconfigFilesState.availableContexts.size))
    set.add(CONFIG_FILES.metric(
      KubernetesApiProjectSettings.getInstance(project).state.configPaths.size,
      (apiProvider as KubernetesApiProvider).state.configuredContextKeys.size
    ))
    val namespacesCount = apiProvider.apiModels.map { it.knownNamespaces.size }
    // max() throws on an empty list, so this event is skipped when the project has no API models.
    if (namespacesCount.isNotEmpty()) {
      set.add(NAMESPACES_STAT.metric(namespacesCount.max(), namespacesCount.average()))
    }
    // Each snapshot is indexed as starts, stops and startFails at 0, 1 and 2; totals are summed
    // over models, e.g. [2,1,0] and [3,3,1] give 5, 4 and 1.
    val watchesCount = apiProvider.apiModels.map { (it as KubernetesApiModel).watchApiUsageStatistic.roundedSnapShot }
    if (watchesCount.isNotEmpty()) {
      set.add(WATCH_INFO.metric(watchesCount.sumOf { it[0] }, watchesCount.sumOf { it[1] }, watchesCount.sumOf { it[2] }))
    }
    return set
  }

  override fun getGroup(): EventLogGroup = GROUP

}
