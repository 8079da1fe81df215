package com.intellij.kubernetes.telepresence

import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.view.ui.actions.getApiModel
import com.intellij.kubernetes.view.ui.actions.getResource
import com.intellij.kubernetes.view.ui.actions.getSelectedItem
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

class TelepresenceCreateInterceptionAction : DumbAwareAction() {
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun update(e: AnActionEvent) {
    // Enabled only when an api model exists, the selected item maps to a resource, and
    // Telepresence is enabled.
    e.presentation.isEnabledAndVisible = getApiModel(e)?.let {
      val selectedItem = getSelectedItem(e)
      val resource = selectedItem?.let { getResource(it) }
      resource != null && TelepresenceModel.isEnabled()
    } ?: false
  }

  override fun actionPerformed(e: AnActionEvent) {
    val apiModel = getApiModel(e)!!
    KubernetesUsageTriggerCollector.TELEPRESENCE_ACTION_TRIGGERED_EVENT.log(e.project, "telepresence-create-interception")

    val interceptionDialog = TelepresenceInterceptionDialog(apiModel, emptyList())
    // A cancelled dialog ends the action without creating anything.
    if (!interceptionDialog.showAndGet()) return
    // Selection is read again after the dialog closes; the non-null assertions rely on update
    // having required a resource.
    val selectedItem = getSelectedItem(e)!!
    apiModel.telepresenceModel.createInterception(getResource(selectedItem)!!, interceptionDialog.storeAndGetSelectedOptions())
  }
}
