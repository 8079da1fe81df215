/*
 * Logs one use of a Kubernetes feature as a counter event in the platform usage statistics, always
 * under the same event group id.
 */
package com.intellij.kubernetes

import com.intellij.internal.statistic.service.fus.collectors.FUCounterUsageLogger
import com.intellij.openapi.project.Project

class KubernetesUsageTriggerCollector {
  companion object {
    fun trigger(project: Project, featureId: String) {
      FUCounterUsageLogger.getInstance().logEvent(project, "kubernetes.usages", featureId)
    }
  }
}
