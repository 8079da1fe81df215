/*
 * Restarts the port forwardings passed in through the PORT_FORWARDINGS data key. update enables
 * the action only when the key is present and at least one forwarding qualifies. actionPerformed
 * then handles every forwarding in the list, not only the qualifying ones. Inside one write action
 * it gets a process for each from KubernetesPortForwardingService and hands that process to the
 * project's KubernetesPortForwardingNotificationService. actionPerformed assumes the key is
 * present, which is the same condition update requires before enabling.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.KubernetesUsageTriggerCollector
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
        // A null or empty list leaves anyPortForwarding null, so the action stays disabled.
        val portForwardings = event.getData(PORT_FORWARDINGS)
        // enabled when at least one forwarding is missing, inactive or failed
        val anyPortForwarding = portForwardings?.firstOrNull { portForwarding ->
            val process = KubernetesPortForwardingService.getInstance().getPortForwardingProcess(apiModel, portForwarding)
            process == null || process.state == PortForwardingState.INACTIVE || process.state == PortForwardingState.ERROR
        }
        event.presentation.isEnabled = anyPortForwarding != null
    }

    override fun actionPerformed(apiModel: KubernetesApiModelInterface, event: AnActionEvent) {
        // The !! throws if the key is absent; update only enables the action when it is present.
        val portForwardings = event.getData(PORT_FORWARDINGS)!!
        KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(apiModel.project, "restart-forward-ports")
        val notificationService = apiModel.project.service<KubernetesPortForwardingNotificationService>()
        // All forwardings go through one write action, so they are processed together.
        runWriteAction {
            portForwardings.forEach { portForwarding ->
                val process = KubernetesPortForwardingService.getInstance().getOrCreatePortForwarding(apiModel, portForwarding, true)
                // Each process gets its own subscription, one per forwarding in the list.
                notificationService.subscribeOnProcessAndNotifyErrors(process)
            }
        }
    }
}
