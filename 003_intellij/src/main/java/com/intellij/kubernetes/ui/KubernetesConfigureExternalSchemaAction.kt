package com.intellij.kubernetes.ui

import com.intellij.kubernetes.config.KubernetesConfigurable
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.DumbAwareAction

/**
 * Opens the Kubernetes settings page, where the spec version and the external schema sources of the model are chosen;
 * offered by the model-loading error notification.
 */
class KubernetesConfigureExternalSchemaAction : DumbAwareAction() {
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    e.presentation.isEnabled = e.project != null
  }

  override fun actionPerformed(e: AnActionEvent) {
    ShowSettingsUtil.getInstance().showSettingsDialog(e.project!!, KubernetesConfigurable::class.java)
  }
}
