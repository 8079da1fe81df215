/*
 * Action that records a usage event and then asks the project's logs service to download logs for
 * the selected deployment. The update step only rewrites the description to include the
 * deployment's name. It skips this when an earlier step has already hidden the action. Only the
 * mapper-based perform path does any work, and the content-based overload throws.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.execution.KubernetesLogsService
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.ui.KubernetesDeploymentContent
import com.intellij.openapi.actionSystem.AnActionEvent
import io.kubernetes.client.openapi.models.V1Deployment

internal class KubernetesDeploymentDownloadLogAction : KubernetesDeploymentActionBase() {

    override fun doUpdate(apiModel: KubernetesApiModel, event: AnActionEvent, resource: V1Deployment) {
        with(event.presentation) {
            // A hidden presentation keeps its description as it was, so metadata is read only when
            // the action is visible; null metadata throws.
            if (isVisible == false) return

            description = KubernetesBundle.message(
                "action.Kubernetes.DeploymentDownloadLog.named.description",
                resource.metadata!!.name)
        }
    }

    override fun doPerform(apiModel: KubernetesApiModel,
                           event: AnActionEvent,
                           resource: V1Deployment,
                           mapper: KubernetesResourceMapper<V1Deployment, *>) {
        KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(apiModel.project, "deployment-download")
        KubernetesLogsService.getInstance(event.project!!).scheduleDownloading(apiModel, resource, mapper)
    }

    /**
     * Any call to this content-based overload fails with IllegalStateException.
     */
    override fun doPerform(apiModel: KubernetesApiModel,
                           event: AnActionEvent,
                           resource: V1Deployment,
                           content: KubernetesDeploymentContent) = throw IllegalStateException()
}
