/*
 * Records a usage event and then starts a download of the selected Kubernetes logs tab's logs
 * through its log manager.
 */
package com.intellij.kubernetes.logs.actions

import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

internal class KubernetesDownloadFilteredContextLogsAction : DumbAwareAction() {

  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    e.logManager()?.let {
      // Requires a live state manager and a connected API model; otherwise only enablement is
      // cleared.
      if (!it.isStateManagerDisposed && it.apiModel.isConnected) {
        e.presentation.setEnabledAndVisible(true)
        return
      }
    }
    e.presentation.isEnabled = false
  }

  override fun actionPerformed(e: AnActionEvent) {
    // Without a log manager, nothing is logged or downloaded.
    val logsManager = e.logManager() ?: return
    KubernetesUsageTriggerCollector
      .LOGS_API_ACTION_TRIGGERED
      .log(logsManager.apiModel.project, "logs-download-logs-from-tab-action")
    logsManager.launchDownloadLogs()
  }
}
