/*
 * Frontend action that asks the backend, over the actions RPC, to show the Kubernetes settings
 * page chosen by configurableId. It is enabled only when the event has a project. actionPerformed
 * resolves the project id and launches the RPC call in the event's coroutine scope without waiting
 * for it.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.settings.KubernetesSettingsConfigurableId
import com.intellij.kubernetes.splitApi.actionsRpc
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.platform.project.projectId
import kotlinx.coroutines.launch

open class KubernetesShowSettingsAction(internal val configurableId: KubernetesSettingsConfigurableId): DumbAwareAction(), ActionRemoteBehaviorSpecification.Frontend {

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    e.presentation.isEnabled = e.project != null
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    // With no project id, nothing is sent.
    val projectId = project.projectId() ?: return
    e.coroutineScope.launch { actionsRpc().scheduleShowSettings(projectId, configurableId) }
  }

}
