/*
 * Adds an action that opens the create-interception dialog for the Kubernetes API model tied to
 * the event. It is enabled and visible only when that model has a Telepresence model whose
 * availability is known and the global TelepresenceModel.isEnabled flag is on.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.view.ui.actions.getApiModel
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

internal class TelepresenceCreateInterceptionFromList : DumbAwareAction() {

  override fun getActionUpdateThread(): ActionUpdateThread {
    // BGT means update runs off the UI thread, so it only reads model state.
    return ActionUpdateThread.BGT
  }

  override fun update(e: AnActionEvent) {
    val apiModel = e.getApiModel()
    val model = apiModel?.telepresenceModel
    // A null API model, a still UNKNOWN availability, or the global flag switched off each hide
    // the action.
    e.presentation.setEnabledAndVisible(model != null && model.availability != TelepresenceAvailability.UNKNOWN && TelepresenceModel.isEnabled)
  }

  override fun actionPerformed(e: AnActionEvent) {
    // With no API model the action does nothing and no usage event is logged.
    val apiModel = e.getApiModel() ?: return
    KubernetesUsageTriggerCollector.TELEPRESENCE_ACTION_TRIGGERED_EVENT.log(apiModel.project, "telepresence-create-interception-from-list")
    showCreateInterceptionDialog(apiModel)
  }
}
