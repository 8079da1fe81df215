/*
 * Asks kubectl for its version under a blocking modal progress and uses the result to pick one of
 * two paths. If a version comes back, it saves documents and refreshes the API provider's
 * configuration. If not, it posts an informational notification in the Kubernetes.Executables
 * group that carries three actions looked up by id. The update method hides the action when there
 * is no project and disables it while the provider reports a refresh in progress.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.execution.process.ProcessNotCreatedException
import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.KubectlExecutor
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.platform.ide.progress.runWithModalProgressBlocking

/**
 * checks that kubectl is available, then saves all documents and refreshes the configuration;
 * otherwise notifies the user how to install kubectl
 */
class KubernetesRefreshConfigurationAction : DumbAwareAction() {

  /**
   * With BGT, update is called on a background thread, where it reads the provider's
   * isRefreshingFlow value.
   */
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun update(e: AnActionEvent) {
    val project = e.project
    val presentation = e.presentation
    presentation.isVisible = project != null
    // Disabling the action while isRefreshingFlow is true stops this action from starting a second
    // refresh on top of a running one.
    presentation.isEnabled = project != null && !KubernetesApiProvider.getInstance(project).isRefreshingFlow.value
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project!!
    KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(project, "refresh-configuration")
    // The caller is blocked until getVersion returns. A ProcessNotCreatedException, meaning the
    // kubectl process could not be started, is turned into null. Any other exception propagates
    // out of actionPerformed.
    val version = runWithModalProgressBlocking(project, KubernetesBundle.message("kubectl.version.progressTitle")) {
      try {
        KubectlExecutor.getInstanceAsync(project).getVersion()
      } catch (ex: ProcessNotCreatedException) {
        null
      }
    }

    if (version != null) {
      // Documents are saved before refreshConfiguration runs, so unsaved editor changes are
      // written first.
      FileDocumentManager.getInstance().saveAllDocuments()
      KubernetesApiProvider.getInstance(project).refreshConfiguration()
    } else {
      val actionManager = ActionManager.getInstance()
      val actions = listOf("Kubernetes.InstallKubectl", "Kubernetes.HowToInstallKubectlAction", "Kubernetes.ShowSettings")
        .map { actionManager.getAction(it) }
      NotificationGroupManager.getInstance().getNotificationGroup("Kubernetes.Executables")
        .createNotification(KubernetesBundle.message("kubectl.not.found.notification.title"), KubernetesBundle.message("kubectl.not.found.notification.content"), NotificationType.INFORMATION)
        .addActions(actions)
        .notify(project)
    }
  }
}
