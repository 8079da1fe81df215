/*
 * Reports, as one application-level usage event, how many default kubeconfig paths the path
 * provider returns and how many config paths the global settings store. getMetricsAsync first
 * obtains both services asynchronously, then reads their sizes inside a read action and wraps them
 * in a single metric of the group that getGroup exposes.
 */
package com.intellij.kubernetes

import com.intellij.internal.statistic.beans.MetricEvent
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.ApplicationUsagesCollector
import com.intellij.kubernetes.api.settings.KubeConfigPathProvider
import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.openapi.application.readAction

internal class KubernetesApplicationMetricsCollector : ApplicationUsagesCollector() {

  private val group = EventLogGroup("kubernetes.application.metrics", 1)
  private val configFilesEvent = group.registerEvent(
    "config.files.used",
    EventFields.RoundedInt("environment"),
    EventFields.RoundedInt("settings"))

  override suspend fun getMetricsAsync(): Set<MetricEvent> {
    // Both counts start at -1 and are overwritten inside the read action before the metric is
    // built.
    var defaultPathsCount = -1
    var configPathCount = -1
    val kubernetesApiGlobalSettings = KubernetesApiGlobalSettings.getInstanceAsync()
    val configPathProvider = KubeConfigPathProvider.getServiceAsync()
    // readAction runs the block under the platform read lock, so both sizes are taken while the
    // settings and provider are read-locked.
    readAction {
      defaultPathsCount = configPathProvider.getDefaultPaths().size
      configPathCount = kubernetesApiGlobalSettings.state.configPaths.size
    }
    return setOf(configFilesEvent.metric(defaultPathsCount, configPathCount))
  }

  override fun getGroup(): EventLogGroup = group

}
