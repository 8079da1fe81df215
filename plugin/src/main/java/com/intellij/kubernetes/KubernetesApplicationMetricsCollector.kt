/*
 * Reports one application-level statistic: how many kubeconfig paths the path provider gives by
 * default, and how many are listed in the global Kubernetes settings. The framework takes the
 * group from getGroup, then awaits getMetricsAsync, which fetches both services and emits a single
 * event with the two counts.
 */
package com.intellij.kubernetes

import com.intellij.internal.statistic.beans.MetricEvent
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventId2
import com.intellij.internal.statistic.service.fus.collectors.ApplicationUsagesCollector
import com.intellij.kubernetes.api.settings.KubeConfigPathProvider
import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings

internal class KubernetesApplicationMetricsCollector : ApplicationUsagesCollector() {

  override fun getGroup() = group

  /**
   * Declared before the event because property initializers run top to bottom, and registerEvent
   * needs the group to exist.
   */
  private val group: EventLogGroup = EventLogGroup("kubernetes.application.metrics", 1)
  private val configFilesEvent: EventId2<Int, Int> = group.registerEvent(
      "config.files.used",
      EventFields.RoundedInt("environment"),
      EventFields.RoundedInt("settings"))

  override suspend fun getMetricsAsync(): Set<MetricEvent> {
    val defaultPathsSize = KubeConfigPathProvider.getServiceAsync().defaultPaths.size

    val instanceAsync = KubernetesApiGlobalSettings.getInstanceAsync()
    val settings = instanceAsync.state
    val apiGlobalSettingsPathsSize = settings.configPaths.size
    return setOf(configFilesEvent.metric(defaultPathsSize, apiGlobalSettingsPathsSize))
  }
}
