/*
 * Reports Kubernetes settings usage for each project: the configured API version and how many
 * namespaces are listed in the global and project settings. The group and both events are
 * registered when the collector is created, and each getMetrics call builds one metric of each
 * kind.
 */
package com.intellij.kubernetes

import com.intellij.internal.statistic.beans.MetricEvent
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.ProjectUsagesCollector
import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.kubernetes.api.settings.KubernetesApiProjectSettings
import com.intellij.kubernetes.config.KubernetesProjectSettings
import com.intellij.openapi.project.Project

class KubernetesSettingsCollector : ProjectUsagesCollector() {

  /**
   * The group id and scheme version 7 must match what the event log expects for these events.
   */
  private val GROUP = EventLogGroup("kubernetes.settings", 7)
  private val VERSION = GROUP.registerEvent("k8sVersion", EventFields.Version)
  /**
   * Both namespace counts are recorded as rounded values through RoundedInt, not as exact numbers.
   */
  private val NAMESPACES_IN_SETTINGS = GROUP.registerEvent(
    "namespaces.count.used",
    EventFields.RoundedInt("global"),
    EventFields.RoundedInt("in_project")
  )

  override fun getMetrics(project: Project): Set<MetricEvent> = setOf(
    VERSION.metric(KubernetesProjectSettings.getInstance(project).state.apiVersion),
    NAMESPACES_IN_SETTINGS.metric(KubernetesApiGlobalSettings.getInstance().getNamespaces().size, KubernetesApiProjectSettings.getInstance(project).getNamespaces().size)
  )

  override fun getGroup(): EventLogGroup = GROUP
}
