/*
 * Whenever new presentation settings arrive, stops streaming and republishes the last emitted
 * logs, without reading the settings value.
 */
package com.intellij.kubernetes.logs

import kotlinx.coroutines.flow.FlowCollector

internal class PresentationSettingsCollector(private val provider: KubernetesFastLogProvider) : FlowCollector<KubernetesLogPresentationSettings> {
  override suspend fun emit(value: KubernetesLogPresentationSettings) {
    provider.stopStreamingLogs()
    provider.publishLogUpdates(true, provider.lastEmittedLogsList.get().logs, true)
  }
}
