/*
 * Reopens the log-source chooser dialog for the log manager behind the selected Kubernetes logs
 * file. The action is enabled only while that manager's API model is connected.
 */
package com.intellij.kubernetes.logs.actions

import com.intellij.kubernetes.logs.ui.LogSourceChooserTreeDialog
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.DumbAwareAction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class KubernetesChangeLogSourcesAction : DumbAwareAction() {

  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun update(event: AnActionEvent) {
    val logManager = event.logManager()
    // Without a log manager the presentation keeps its defaults.
    logManager?.let {
      event.presentation.isEnabled = it.apiModel.isConnected
      event.presentation.isVisible = true
    }
  }

  override fun actionPerformed(event: AnActionEvent) {
    val logManager = event.logManager() ?: return
    // The dialog is shown on the EDT and launched in the state manager's coroutine scope.
    logManager.stateManager.coroutineScope.launch(Dispatchers.EDT) {
      val dialog = LogSourceChooserTreeDialog(logManager.apiModel, logManager)
      dialog.showAndGet()
    }
  }
}
