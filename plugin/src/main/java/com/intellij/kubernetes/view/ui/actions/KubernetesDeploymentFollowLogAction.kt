/*
 * Streams a deployment's log into a new panel of its content view, after logging a usage event.
 * The base update runs first, then the description names the deployment if the action stays
 * visible.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.execution.KubernetesDeploymentService
import com.intellij.kubernetes.view.ui.KubernetesDeploymentContent
import com.intellij.openapi.actionSystem.AnActionEvent
import io.kubernetes.client.openapi.models.V1Deployment

internal class KubernetesDeploymentFollowLogAction : KubernetesDeploymentActionBase() {

    override fun doUpdate(apiModel: KubernetesApiModel, event: AnActionEvent, resource: V1Deployment) {
        // Runs first so the visibility check below reads the presentation as the base update
        // leaves it.
        super.doUpdate(apiModel, event, resource)
        with(event.presentation) {
            // Skips building the description when the action is hidden.
            if (isVisible == false) return

            // Assumes the deployment has metadata; without it this throws NullPointerException.
            description = KubernetesBundle.message(
                "action.Kubernetes.DeploymentFollowLog.named.description",
                resource.metadata!!.name
            )
        }
    }

    override fun doPerform(apiModel: KubernetesApiModel,
                           event: AnActionEvent,
                           resource: V1Deployment,
                           content: KubernetesDeploymentContent) {
        // The log panel is created per invocation, so each follow request gets its own panel to
        // stream into.
        KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(apiModel.project, "deployment-follow")
        // Asserts the event has a project, which selects the service instance that streams into
        // the panel.
        KubernetesDeploymentService.getInstance(event.project!!).streamLog(apiModel,
                                                                           resource,
                                                                           content.createLogPanel(resource))
    }
}
