/*
 * Records a usage event, clears the log filters of the selected Kubernetes logs tab, and then
 * updates the tab's text filter field.
 */
package com.intellij.kubernetes.logs.actions

import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

internal class KubernetesClearLogsFiltersAction : DumbAwareAction() {

  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    e.logManager()?.let {
      // Enabled only with a live state manager and a connected API model; otherwise it is disabled
      // and its visibility is left as is.
      if (!it.isStateManagerDisposed && it.apiModel.isConnected) {
        e.presentation.setEnabledAndVisible(true)
        return
      }
    }
    e.presentation.isEnabled = false
  }

  override fun actionPerformed(e: AnActionEvent) {
    val logsManager = e.logManager() ?: return
    KubernetesUsageTriggerCollector
      .LOGS_API_ACTION_TRIGGERED
      .log(logsManager.apiModel.project, "logs-clear-logs-filter-used-action")
    logsManager.stateManager.filterModel.clearFilters()
    // Runs after clearFilters, so the field is updated once the model is already cleared.
    logsManager.uiManager.logTabPanel.textFilterField.filterField.updatePatternsSelectedTextToFilterField()
  }
}
