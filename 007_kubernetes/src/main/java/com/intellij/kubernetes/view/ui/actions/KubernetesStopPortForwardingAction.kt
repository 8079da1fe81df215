/*
 * Stops the port forwardings selected in the UI, which are read from the PORT_FORWARDINGS data
 * key. update enables the action when at least one selected forwarding has a process in ACTIVE or
 * STARTING state. actionPerformed logs a usage event, then stops every selected forwarding through
 * the shared KubernetesPortForwardingService inside one write action.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.view.execution.KubernetesPortForwardingService
import com.intellij.kubernetes.view.execution.PORT_FORWARDINGS
import com.intellij.kubernetes.view.execution.PortForwarding
import com.intellij.kubernetes.view.execution.PortForwardingState
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.application.runWriteAction

class KubernetesStopPortForwardingAction : KubernetesModelBasedDumbAwareAction(), ActionRemoteBehaviorSpecification.Frontend {

  override fun update(apiModel: KubernetesApiModelInterface, event: AnActionEvent) {
    val template = event.presentation
    // A forwarding with no process, or with a process in any other state, doesn't count, and an
    // empty list leaves the action disabled because any() is false.
    event.getData(PORT_FORWARDINGS)?.let { forwardings ->
      template.isEnabled = forwardings.any { forwarding ->
        val portForwardingProcess = KubernetesPortForwardingService.getInstance().getPortForwardingProcess(apiModel, forwarding)
        (portForwardingProcess != null) && (portForwardingProcess.state == PortForwardingState.ACTIVE || portForwardingProcess.state == PortForwardingState.STARTING)
      }
    } ?: run {
      // The context holds no forwardings, so there is nothing to stop.
      template.isEnabled = false
    }
  }

  override fun actionPerformed(apiModel: KubernetesApiModelInterface, event: AnActionEvent) {
    val project = event.project
    KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(project, "stop-forwarding")
    // This relies on update having enabled the action only when the key is present, because the !!
    // throws if it is missing.
    val forwardings: List<PortForwarding> = event.getData(PORT_FORWARDINGS)!!
    runWriteAction {
      forwardings.forEach { forwarding ->
        KubernetesPortForwardingService.getInstance().stopPortForwarding(apiModel.currentContextObject, forwarding, false)
      }
    }
  }

}
