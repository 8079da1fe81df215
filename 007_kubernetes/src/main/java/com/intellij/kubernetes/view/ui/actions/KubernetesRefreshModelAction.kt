/*
 * Reloads the Kubernetes model from the frontend side of a split IDE. update runs on a background
 * thread and shows the action only when an API model and a selection both exist and at least one
 * selected resource kind reports updateIsDisabled. actionPerformed then launches refreshModel in
 * the event's coroutine scope.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.splitApi.getApiModel
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.project.DumbAwareAction
import kotlinx.coroutines.launch

class KubernetesRefreshModelAction : DumbAwareAction(), ActionRemoteBehaviorSpecification.Frontend {
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun update(event: AnActionEvent) {
    event.presentation.isEnabledAndVisible = isAvailable(event)
  }

  private fun isAvailable(event: AnActionEvent): Boolean {
    val apiModel = event.getApiModel() ?: return false
    val selectedResources = event.getSelectedKubernetesResources() ?: return false
    return selectedResources.any { selected ->
      apiModel.getResource(selected.resourceKind).updateIsDisabled
    }
  }

  override fun actionPerformed(event: AnActionEvent) {
    event.coroutineScope.launch { refreshModel(event) }
  }
}
