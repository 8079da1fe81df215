/*
 * Opens the kubectl install guide in the browser and logs the click as a usage event; the action
 * appears only when a project is open.
 */
package com.intellij.kubernetes.install.kubectl

import com.intellij.ide.BrowserUtil
import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

private const val KUBECTL_INSTALL_DOCS_URL = "https://kubernetes.io/docs/tasks/tools/"

/**
 * Opens the page that tells how to install kubectl.
 */
class HowToInstallKubectlAction : DumbAwareAction() {

  /**
   * update only reads the event's project, so it can run off the UI thread.
   */
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun update(e: AnActionEvent) {
    // Hidden when there is no project, so actionPerformed can assert that the project is non-null.
    e.presentation.isEnabledAndVisible = e.project != null
  }

  override fun actionPerformed(e: AnActionEvent) {
    KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(e.project!!, "how-to-install")
    BrowserUtil.browse(KUBECTL_INSTALL_DOCS_URL)
  }
}
