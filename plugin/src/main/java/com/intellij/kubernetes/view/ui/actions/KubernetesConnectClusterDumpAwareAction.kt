/*
 * Toggles the cluster connection of the API model taken from the action event and shows the
 * connection state in the action's icon and text. update reads the model's cluster status.
 * actionPerformed disconnects a connected cluster whose proxy is running and logs an error if the
 * cluster is connected without a running proxy. Otherwise it starts a connection attempt in the
 * model's coroutine scope and records the context in global settings on success.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesApiModel.Connected
import com.intellij.kubernetes.api.KubernetesApiModel.Connecting
import com.intellij.kubernetes.api.KubernetesApiModel.FailedToConnect
import com.intellij.kubernetes.api.KubernetesApiModel.NotConnected
import com.intellij.kubernetes.api.KubernetesClusterConnectionManager
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.ui.AnimatedIcon
import kotlinx.coroutines.launch

/**
 * Toggles the connection to the cluster of the current API model.
 */
internal class KubernetesConnectClusterDumpAwareAction : DumbAwareAction() {

  /**
   * update runs on a background thread, so it only reads model state and sets presentation fields.
   */
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  private fun getApiModel(e: AnActionEvent) = e.getApiModel()

  override fun update(e: AnActionEvent) {
    // With no model or no status, update returns early, leaves the presentation as it was and
    // skips super.update.
    val clusterStatus: KubernetesApiModel.ClusterStatus = getApiModel(e)?.clusterStatus?.value ?: return

    when (clusterStatus) {
      Connected -> {
        e.presentation.icon = AllIcons.Actions.Suspend
        e.presentation.text = KubernetesBundle.message("action.disconnect.text")
      }
      // FailedToConnect and NotConnected switch the icon and restore the default text.
      FailedToConnect, NotConnected -> {
        e.presentation.icon = AllIcons.Actions.Execute
        e.presentation.text = templatePresentation.text
      }
      is Connecting -> {
        e.presentation.icon = AnimatedIcon.Default.INSTANCE
        e.presentation.text = KubernetesBundle.message("action.connecting.text")
      }
      else -> {}
    }

    super.update(e)
  }

  override fun actionPerformed(e: AnActionEvent) {
    val apiModel = getApiModel(e) ?: return
    if (apiModel.isConnected() && apiModel.proxy.proxyIsRunning) {
      apiModel.disconnectCluster(NotConnected)
    }
    else if (apiModel.isConnected() && !apiModel.proxy.proxyIsRunning) {
      Logger.getInstance(KubernetesClusterConnectionManager::class.java)
        .error("When cluster connected proxy have to be running")
    }
    else {
      // Clicks are ignored while a connection attempt is in progress, so two attempts are not
      // launched at once.
      if (apiModel.clusterStatus.value is Connecting) return
      apiModel.coroutineScope.launch {
        KubernetesClusterConnectionManager.tryConnectToCluster(apiModel)
        // The context is saved only if the attempt left the model connected.
        if (apiModel.isConnected()) {
          saveClusterConnectionToSetting(apiModel)
        }
      }
    }
  }
}
