/*
 * Frontend action that asks the backend, over the actions RPC, to open the kubeconfig of the
 * Kubernetes context found in the event's data context. The action is visible whenever a project
 * exists. It is enabled only once the API provider proxy for that project has been created.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.splitApi.KubernetesApiProviderProxy
import com.intellij.kubernetes.splitApi.actionsRpc
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.platform.project.projectId
import kotlinx.coroutines.launch

class OpenKubeConfigAction : DumbAwareAction(), ActionRemoteBehaviorSpecification.Frontend {

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    val presentation = e.presentation
    val project = e.project
    presentation.isVisible = project != null
    presentation.isEnabled = (project != null) && (KubernetesApiProviderProxy.getInstanceIfCreated(project) != null)
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    // Without a selected Kubernetes context, no request is sent.
    val context = getKubernetesContext(e.dataContext) ?: return
    e.coroutineScope.launch { actionsRpc().openKubeConfigAction(project.projectId(), context) }
  }

}
