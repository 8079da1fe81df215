/*
 * Quits Telepresence for the current API model. The action is visible only when a model exists and
 * its Telepresence model says operation actions should be shown. `update` runs on a background
 * thread, and `actionPerformed` logs the usage before calling `quit`.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.view.ui.actions.getApiModel
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

class TelepresenceQuitAction : DumbAwareAction() {

  override fun update(e: AnActionEvent) {
    val apiModel = e.getApiModel()
    val telepresenceModel = apiModel?.telepresenceModel
    e.presentation.setEnabledAndVisible(telepresenceModel != null && telepresenceModel.shouldShowOperationsActions)
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun actionPerformed(e: AnActionEvent) {
    KubernetesUsageTriggerCollector.TELEPRESENCE_ACTION_TRIGGERED_EVENT.log(e.project, "telepresence-quit")
    // Asserted non-null because `update` shows the action only when a model exists.
    val apiModel = e.getApiModel()!!
    val telepresenceModel = apiModel.telepresenceModel
    telepresenceModel.quit()
  }
}
