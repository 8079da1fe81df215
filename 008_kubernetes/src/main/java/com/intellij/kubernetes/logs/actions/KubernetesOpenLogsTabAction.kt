/*
 * Opens a new Kubernetes logs session. It creates a log manager for the API model, shows the
 * log-source chooser on the EDT, and passes a callback that opens the logs editor.
 */
package com.intellij.kubernetes.logs.actions

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.logs.KubernetesContextLogsManager
import com.intellij.kubernetes.logs.openLogsInEditor
import com.intellij.kubernetes.logs.ui.LogSourceChooserTreeDialog
import com.intellij.kubernetes.view.ui.actions.KubernetesModelBasedDumbAwareAction
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.writeIntentReadAction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class KubernetesOpenLogsTabAction : KubernetesModelBasedDumbAwareAction() {

  override fun update(apiModel: KubernetesApiModel, event: AnActionEvent) {
    // Enabled only while the API model is connected.
    event.presentation.isEnabled = apiModel.isConnected
  }

  override fun actionPerformed(apiModel: KubernetesApiModel, event: AnActionEvent) {
    // A new manager is created on each invocation.
    val logManager = KubernetesContextLogsManager(apiModel)
    apiModel.coroutineScope.launch(Dispatchers.EDT) {
      val dialog = LogSourceChooserTreeDialog(apiModel, logManager) {
        // open logs editor
        openLogsInEditor(apiModel.project, apiModel, apiModel.apiProvider as Disposable, logManager, this)
      }
      // showAndGet runs under a write-intent read action, and this coroutine waits until the modal
      // dialog closes.
      writeIntentReadAction { dialog.showAndGet() }
    }
  }
}
