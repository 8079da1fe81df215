/*
 * Runs an interactive Telepresence connect for the action event and, on failure, maps the reported
 * problem to a follow-up: installing or upgrading the Telepresence binary, or suggesting a traffic
 * manager install or upgrade on the cluster; any other reason is only logged.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project

internal suspend fun connectTelepresence(e: AnActionEvent, apiModel: KubernetesApiModel, project: Project) {
  val result = doTelepresenceConnectInteractively(e, apiModel)
  if (result.isFailure) {
    when (result.reason) {
      TelepresenceProblem.TelepresenceNotInstalled -> {
        downloadAndInstallTelepresence(project)
      }
      TelepresenceProblem.TelepresenceOutdated -> {
        // The true flag marks the download as an upgrade of an existing install.
        downloadAndInstallTelepresence(project, true)
      }
      TelepresenceProblem.TrafficManagerNotInstalled -> {
        suggestInstallTrafficManager(apiModel, false)
      }
      TelepresenceProblem.TrafficManagerOutdated -> {
        suggestInstallTrafficManager(apiModel, true)
      }
      else -> TelepresenceConnectAction.LOG.warn("Couldn't connect with Telepresence to cluster due to unexpected problem. Reason = ${result.reason}")
    }
  }
}
