/*
 * Toggle for regex filtering in the selected Kubernetes logs tab; it reads and writes the useRegex
 * flag of its filter model's settings.
 */
package com.intellij.kubernetes.logs.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.project.DumbAware

class KubernetesLogEnableFilterByRegexAction : ToggleAction(), DumbAware {

  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun actionPerformed(e: AnActionEvent) {
    setSelected(e, !isSelected(e))
  }

  override fun isSelected(e: AnActionEvent): Boolean {
    // Shows as unselected when no log manager or filter value is available.
    return e.logManager()?.stateManager?.filterModel?.value?.useRegex ?: false
  }

  override fun setSelected(e: AnActionEvent, state: Boolean) {
    // All other settings are copied unchanged.
    e.logManager()?.stateManager?.filterModel?.updateSettings { it.copy(useRegex = state) }
  }
}
