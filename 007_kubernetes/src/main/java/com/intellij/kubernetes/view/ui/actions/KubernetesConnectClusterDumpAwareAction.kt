/*
 * Drives the connect/disconnect toolbar action for a Kubernetes cluster on the frontend. On each
 * update it reads the cluster status from the API model and picks the icon and text: run when idle
 * or failed, a spinner while connecting, and suspend or disconnect once connected. Clicking does
 * no connection work here. It sends the project id and the selected context over RPC, and the
 * connect-or-disconnect decision is made on the receiving side.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.api.KubernetesApiModel.EnumCusterStatus
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.splitApi.actionsRpc
import com.intellij.kubernetes.splitApi.getApiModel
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.platform.project.projectId
import com.intellij.ui.AnimatedIcon
import kotlinx.coroutines.launch

/**
 * The remote behaviour marker makes the action run on the frontend, so its work on the cluster has
 * to go through RPC.
 */
internal class KubernetesConnectClusterDumpAwareAction : DumbAwareAction(), ActionRemoteBehaviorSpecification.Frontend {

  /**
   * Update runs on a background thread, so reading the model status does not block the UI.
   */
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun update(e: AnActionEvent) {
    // With no model or no status yet, the presentation keeps the values it already had.
    val apiModel = getApiModel(e) ?: return
    val status = apiModel.clusterStatus?.value ?: return
    when (status) {
      // Not connected and failed both offer a fresh connect, so the text goes back to its default.
      EnumCusterStatus.NOT_CONNECTED, EnumCusterStatus.FAILED_TO_CONNECT -> {
        e.presentation.icon = AllIcons.Actions.Execute
        e.presentation.text = templatePresentation.text
      }
      EnumCusterStatus.CONNECTING, EnumCusterStatus.RECONNECTING -> {
        e.presentation.icon = AnimatedIcon.Default.INSTANCE
        e.presentation.text = KubernetesBundle.message("action.connecting.text")
      }
      EnumCusterStatus.CONNECTED -> {
        e.presentation.icon = AllIcons.Actions.Suspend
        e.presentation.text = KubernetesBundle.message("action.disconnect.text")
      }
    }
    // The base update runs only once this action's own icon and text are set.
    super.update(e)
  }

  override fun actionPerformed(e: AnActionEvent) {
    LOG.info("Connect cluster action invoked")
    val project = e.project ?: return
    val context = getKubernetesContext(e.dataContext) ?: return
    // The suspend RPC runs in the event's coroutine scope, so the click returns at once.
    e.coroutineScope.launch {
      actionsRpc().connectCluster(project.projectId(), context)
    }
  }

}
