/*
 * Frontend action that downloads logs for the selected service containers. It is visible only when
 * the event can supply a container. It records a usage event, then fetches the containers in a
 * coroutine and sends them with the project id and current context over RPC. An empty selection
 * sends nothing.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.splitApi.actionsRpc
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.platform.project.projectId
import kotlinx.coroutines.launch

internal class KubernetesDownloadLogsTabForResourceAction : KubernetesModelBasedDumbAwareAction(), ActionRemoteBehaviorSpecification.Frontend {

  override fun update(apiModel: KubernetesApiModelInterface, event: AnActionEvent) {
    event.presentation.isEnabledAndVisible = event.canGetServiceContainer()
  }

  override fun actionPerformed(apiModel: KubernetesApiModelInterface, event: AnActionEvent) {
    // The usage event is recorded before the containers are known, so it still counts clicks that
    // send nothing.
    KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(apiModel.project, "download-logs")
    event.coroutineScope.launch {
      val container = event.getServiceContainers()
      if (container.isEmpty()) return@launch
      actionsRpc().downloadLogs(apiModel.project.projectId(), apiModel.currentContextObject, container)
    }
  }
}
