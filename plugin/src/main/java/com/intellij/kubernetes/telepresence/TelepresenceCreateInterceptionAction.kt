/*
 * Creates Telepresence interceptions in two ways: an action on the resource selected in the tree,
 * and a function that loads the model's deployments, replica sets and stateful sets so the user
 * can pick one. Both show TelepresenceInterceptionDialog and stop if it is cancelled. Otherwise
 * they pass the workload and the dialog's stored options to the model's
 * launchInterceptionCreation.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.notification.KubernetesNotificationManager
import com.intellij.kubernetes.view.ui.actions.getApiModel
import com.intellij.kubernetes.view.ui.actions.resource
import com.intellij.kubernetes.view.ui.actions.selectedItem
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import com.intellij.util.concurrency.annotations.RequiresEdt
import io.kubernetes.client.common.KubernetesObject

class TelepresenceCreateInterceptionAction : DumbAwareAction() {
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun update(e: AnActionEvent) {
    // Enabled only when an api model exists, the selected item maps to a resource, and
    // Telepresence is enabled.
    e.presentation.isEnabledAndVisible = e.getApiModel()?.let {
      val selectedItem = e.selectedItem
      val resource = selectedItem?.let { it.resource }
      resource != null && TelepresenceModel.isEnabled
    } ?: false
  }

  override fun actionPerformed(e: AnActionEvent) {
    // The non-null assertion relies on update enabling the action only when an api model exists.
    val apiModel = e.getApiModel()!!
    KubernetesUsageTriggerCollector.TELEPRESENCE_ACTION_TRIGGERED_EVENT.log(e.project, "telepresence-create-interception")

    // The dialog gets no workloads to choose from, because the target is the tree selection.
    val interceptionDialog = TelepresenceInterceptionDialog(apiModel, emptyList())
    // A cancelled dialog ends the action without creating anything.
    if (!interceptionDialog.showAndGet()) return
    // Selection is read again after the dialog closes; the non-null assertions rely on update
    // having required a resource.
    val selectedItem = e.selectedItem!!
    apiModel.telepresenceModel.launchInterceptionCreation(selectedItem.resource!!, interceptionDialog.storeAndGetSelectedOptions())
  }
}

@RequiresEdt
fun showCreateInterceptionDialog(apiModel: KubernetesApiModel) {
  // Blocks the calling EDT under modal progress until all three kinds are fetched. Items are
  // sorted by name across kinds, so a stateful set "api" comes before a deployment "web".
  val items = runWithModalProgressBlocking(apiModel.project, KubernetesBundle.message("progress.title.loading.content")) {
    val model = apiModel
    buildList<KubernetesObject> {
      addAll(model.getResource(KubernetesEntity.Deployment).getValue())
      addAll(model.getResource(KubernetesEntity.ReplicaSet).getValue())
      addAll(model.getResource(KubernetesEntity.StatefulSet).getValue())
    }
      .sortedBy { it.metadata.name }
  }

  // With nothing to intercept, an error notification is shown instead of the dialog.
  if (items.isEmpty()) {
    KubernetesNotificationManager.getInstance(apiModel.project).reportMessage(KubernetesBundle.message("TelepresenceInterceptionDialog.notification.content.no.services.to.intercept"), NotificationType.ERROR)
    return
  }

  val dialog = TelepresenceInterceptionDialog(apiModel, items)
  if (!dialog.showAndGet()) return

  val model = apiModel.telepresenceModel
  // Unlike the action, the workload here comes from the dialog's services selection.
  model.launchInterceptionCreation(dialog.services!!.item, dialog.storeAndGetSelectedOptions())
}

fun TelepresenceObject.getPort(): String? {
  return destination?.substringAfter(":")
}
