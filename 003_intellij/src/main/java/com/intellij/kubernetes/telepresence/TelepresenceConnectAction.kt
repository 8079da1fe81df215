package com.intellij.kubernetes.telepresence

import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.ui.actions.KubernetesNamespacesAction
import com.intellij.kubernetes.view.ui.actions.getApiModel
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.platform.ide.progress.runWithModalProgressBlocking

internal class TelepresenceConnectAction: DumbAwareAction() {
  companion object {
    internal val LOG = logger<TelepresenceConnectAction>()
  }

  override fun update(e: AnActionEvent) {
    val telepresenceModel = e.getApiModel()?.telepresenceModel
    e.presentation.isVisible = telepresenceModel != null && TelepresenceModel.isEnabled
    // A null api model counts as no namespace selected, so the alternative text is shown.
    val namespaceSelected = e.getApiModel()?.isAllNamespaces?.not() ?: false
    if (!namespaceSelected){
      e.presentation.text = KubernetesBundle.message("action.Telepresence.ConnectInterception.text.alt")
    }
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun actionPerformed(e: AnActionEvent) {
    val apiModel = e.getApiModel()
    // Only reached through update, which shows the action only when the telepresence model is
    // present.
    val telepresenceModel = apiModel!!.telepresenceModel
    val project = apiModel.project
    KubernetesUsageTriggerCollector.TELEPRESENCE_ACTION_TRIGGERED_EVENT.log(apiModel.project, "telepresence-connect")

    // With all namespaces shown there is no single target, so a namespace is picked from the popup
    // first and the connect runs in its callback.
    if (apiModel.isAllNamespaces){
      (ActionManager.getInstance().getAction("Kubernetes.Namespaces")!! as KubernetesNamespacesAction).showPopup(
        apiModel,
        e, false,
      ) { model, namespace ->
        runWithModalProgressBlocking(project, KubernetesBundle.message("progress.title.update.availability")) {
          // The join blocks inside the modal progress so the namespace is applied before
          // availability is refreshed for it; without it the check could run against the old
          // namespace.
          model.scheduleSetNamespace(namespace).join() // do set namespace synchronously
          telepresenceModel.updateAvailability(false)
        }
        checkAvailabilityAndConnect(project, telepresenceModel)
      }
    } else {
      runWithModalProgressBlocking(project, KubernetesBundle.message("progress.title.update.availability")) {
        telepresenceModel.updateAvailability(false)
      }
      checkAvailabilityAndConnect(project, telepresenceModel)
    }
  }

  /**
   * Stops at the first failing check: a missing install or a version below
   * MINIMAL_REQUIRED_VERSION starts the download instead of connecting, and connectToCluster runs
   * only when both pass.
   */
  internal fun checkAvailabilityAndConnect(project: Project, telepresenceModel: TelepresenceModel) {
    if (telepresenceModel.availability == TelepresenceAvailability.NOT_INSTALLED) {
      downloadAndInstallTelepresence(project)
      return
    }
    // A null version skips the version check and goes straight to connecting.
    project.service<TelepresenceSharedExecutor>().lastDetectedVersion?.let { version ->
      if (version < TelepresenceModel.MINIMAL_REQUIRED_VERSION) {
        downloadAndInstallTelepresence(project, true)
        return
      }
    }
    telepresenceModel.launchConnectionToCluster()
  }
}
