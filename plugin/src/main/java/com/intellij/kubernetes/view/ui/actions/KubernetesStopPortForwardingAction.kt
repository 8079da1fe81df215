/*
 * Action that stops the port forwarding shown in the selected tool window tab and closes that tab.
 * update shows and enables the action only when the selected content is a
 * KubernetesPodForwardingPortsPanel. actionPerformed relies on that check, so it asserts non-null
 * and casts without further checks.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.execution.KubernetesPodPortForwardingService
import com.intellij.kubernetes.view.ui.KubernetesPodForwardingPortsPanel
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformDataKeys

class KubernetesStopPortForwardingAction : KubernetesModelBasedDumbAwareAction() {

    override fun update(apiModel: KubernetesApiModel, event: AnActionEvent) {
        val presentation = event.presentation
        val contentManager = event.getData(PlatformDataKeys.NONEMPTY_CONTENT_MANAGER)
        val content = contentManager?.selectedContent
        // False when there is no content manager, no selected content or another kind of panel.
        val isPortForwardingTab = (content?.component is KubernetesPodForwardingPortsPanel)
        presentation.setEnabledAndVisible(isPortForwardingTab)
    }

    override fun actionPerformed(apiModel: KubernetesApiModel, event: AnActionEvent) {
        KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(apiModel.project, "stop-forwarding")
        val contentManager = event.getData(PlatformDataKeys.NONEMPTY_CONTENT_MANAGER)!!
        val content = contentManager.selectedContent!!
        val portForwardingPanel = content.component as KubernetesPodForwardingPortsPanel
        // The panel's pod and key identify which forwarding to stop.
        KubernetesPodPortForwardingService.getInstance().stopPortForwarding(portForwardingPanel.pod, portForwardingPanel.key)
        // The second argument disposes the content as it is removed.
        content.manager!!.removeContent(content, true)
    }
}
