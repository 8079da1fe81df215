/*
 * Reports one usage metric per project, the event "k8sVersion" under group "kubernetes.settings",
 * carrying the API version saved in the project's Kubernetes settings. It expects the settings
 * state to be a KubernetesProjectOptions.
 */
package com.intellij.kubernetes

import com.intellij.internal.statistic.beans.MetricEvent
import com.intellij.internal.statistic.eventLog.FeatureUsageData
import com.intellij.internal.statistic.service.fus.collectors.ProjectUsagesCollector
import com.intellij.kubernetes.config.KubernetesProjectOptions
import com.intellij.kubernetes.config.KubernetesProjectSettings
import com.intellij.openapi.project.Project

import gnu.trove.THashSet

internal class KubernetesUsagesCollector : ProjectUsagesCollector() {

  override fun getMetrics(project: Project): Set<MetricEvent> {
    // A new set is built on each call and holds just that one event.
    val result = THashSet<MetricEvent>()
    val k8sVersion = FeatureUsageData()
      .addVersionByString((KubernetesProjectSettings.getInstance(project).state as KubernetesProjectOptions).apiVersion)
    result.add(MetricEvent("k8sVersion", k8sVersion))
    return result
  }

  override fun getGroupId(): String = "kubernetes.settings"
}
