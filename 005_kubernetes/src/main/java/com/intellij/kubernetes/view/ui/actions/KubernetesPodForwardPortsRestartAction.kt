/*
 * Restarts the port forwardings selected in the data context. It is enabled when any of them has
 * no process, or has one that is inactive or in error. When run, it gets or creates a process for
 * each forwarding and subscribes the project's notification service to report its errors.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.view.execution.KubernetesPortForwardingService
import com.intellij.kubernetes.view.execution.PORT_FORWARDINGS
import com.intellij.kubernetes.view.execution.PortForwardingState
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.components.service

class KubernetesPodForwardPortsRestartAction : KubernetesModelBasedDumbAwareAction(), ActionRemoteBehaviorSpecification.Frontend {

  override fun update(apiModel: KubernetesApiModelInterface, event: AnActionEvent) {
    // Missing data or an empty selection disables the action. For example, one active forwarding
    // and one in ERROR enables it.
    event.presentation.isEnabled = event.getData(PORT_FORWARDINGS)?.any {
      val process = KubernetesPortForwardingService.getInstance().getPortForwardingProcess(apiModel, it)
      return@any process == null || process.state == PortForwardingState.INACTIVE || process.state == PortForwardingState.ERROR
    } ?: false
  }

  override fun actionPerformed(apiModel: KubernetesApiModelInterface, event: AnActionEvent) {
    val portForwardings = event.getData(PORT_FORWARDINGS)!!
    val service = apiModel.project.service<KubernetesPortForwardingNotificationService>()
    // Every selected forwarding is passed to getOrCreatePortForwarding, including ones that are
    // still active. Each returned process is subscribed inside the write action.
    runWriteAction {
      portForwardings
        .forEach { service.subscribeOnProcessAndNotifyErrors(KubernetesPortForwardingService.getInstance().getOrCreatePortForwarding(apiModel, it, true)) }
    }
  }

}
