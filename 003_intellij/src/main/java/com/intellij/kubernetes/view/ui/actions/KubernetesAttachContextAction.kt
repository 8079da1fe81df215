/*
 * Lets the user attach Kubernetes contexts from chosen kubeconfig files to the project.
 * actionPerformed has the user pick files, then under a modal progress checks each one, reads
 * contexts from the files that passed, and shows those contexts in a context editor. The passing
 * files are appended to the project's saved config files only if that editor reports an addition.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.Context
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.api.settings.KubernetesApiProjectSettings
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.notification.KubernetesNotificationManager
import com.intellij.kubernetes.view.ui.settings.chooseKubeConfigFiles
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import com.intellij.platform.util.progress.progressStep
import com.intellij.platform.util.progress.transformWithProgress
import kotlinx.coroutines.withContext

class KubernetesAttachContextAction : DumbAwareAction() {

  /**
   * update only reads e.project, so it can run on a background thread.
   */
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    e.presentation.isEnabledAndVisible = e.project != null
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project!!
    KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(project, "attach-context")
    // toSet drops files chosen twice, and an empty choice ends the action before any progress or
    // dialog.
    val kubeConfigFiles = chooseKubeConfigFiles(project).toSet()
    if (kubeConfigFiles.isEmpty()) return
    val title = KubernetesBundle.message("action.Kubernetes.AttachContext.getting.contexts.progressTitle")
    // Blocks with a modal progress until both steps finish, and returns the passing files paired
    // with their contexts.
    val (configFiles, contexts) = runWithModalProgressBlocking(project, title) {
      val apiProvider = KubernetesApiProvider.getInstanceAsync(project)
      val notificationManager = KubernetesNotificationManager.getInstanceAsync(project)
      // Clears the notification manager before this run's checks.
      notificationManager.reset()
      val step1 = KubernetesBundle.message("action.Kubernetes.AttachContext.validation.progressStep")
      // only files that pass the configuration check are kept
      val validConfigPaths: List<VirtualFile> = progressStep(0.5, step1) {
        kubeConfigFiles.transformWithProgress(false) { kubeConfigFile, out ->
          withContext(notificationManager.exceptionHandler) {
            apiProvider.checkConfiguration(kubeConfigFile)
            // out is reached only after checkConfiguration returns normally, so a file whose check
            // throws is never emitted.
            out(kubeConfigFile)
          }
        }
      }
      val step2 = KubernetesBundle.message("action.Kubernetes.AttachContext.reloading.progressStep")
      // An end fraction of 1.0 gives this step the half after validation's 0.5.
      val contexts: Collection<Context> = progressStep(1.0, step2) {
        apiProvider.readConfiguration(validConfigPaths).contexts.values
      }
      validConfigPaths to contexts
    }
    val actionTitle = e.presentation.text
    val added = ContextConfigurable.editConfigurable(project, actionTitle, contexts)
    // When the editor returns false, the checked files are not saved.
    if (added) {
      val settings = KubernetesApiProjectSettings.getInstance(project)
      settings.configFiles = settings.configFiles + configFiles
    }
  }

}
