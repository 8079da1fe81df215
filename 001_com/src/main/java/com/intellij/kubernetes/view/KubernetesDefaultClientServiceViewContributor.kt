/*
 * Supplies the root node of the Kubernetes service view, labeled with the current cluster and
 * namespace, with four category contributors as children. The children exist only while the API
 * model is valid. The child list, the label and the error panel are each cached in a recomputable
 * value. A namespace change clears all three caches and publishes a structure-changed event, so
 * the view re-queries and rebuilds them. The toolbar offers namespace selection and a refresh that
 * resets notifications and clears the model.
 */
package com.intellij.kubernetes.view

import com.intellij.execution.services.ServiceEventListener
import com.intellij.execution.services.ServiceEventListener.EventType
import com.intellij.execution.services.ServiceEventListener.ServiceEvent
import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.icons.AllIcons
import com.intellij.kubernetes.client.model.getKubernetesApiModel
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.util.RecomputableDisposableValue
import com.intellij.kubernetes.util.RecomputableValue
import com.intellij.kubernetes.view.notification.getKubernetesNotifications
import com.intellij.kubernetes.view.ui.actions.KubernetesNamespacesActionGroup
import com.intellij.ide.projectView.PresentationData
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.ui.LayeredIcon
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.components.JBPanelWithEmptyText
import icons.KubernetesIcons
import javax.swing.Icon
import javax.swing.JComponent

class KubernetesDefaultClientServiceViewContributor(project: Project) :
    KubernetesServiceViewContributorBase<KubernetesVirtualNodeServiceViewContributor>(project),
    KubernetesServiceViewContributorBased<KubernetesVirtualNodeServiceViewContributor> {

    /**
     * The child list is built on first access from the current model and kept until cleared. An
     * invalid model yields an empty list, so the node shows no children. The lambda's argument is
     * passed to each child as its first constructor argument.
     */
    private val services = RecomputableDisposableValue(this) {
        val model = getKubernetesApiModel(project)
        if (model.valid) listOf(
            KubernetesWorkloadsServiceViewContributor(it, project),
            KubernetesNetworkServiceViewContributor(it, project),
            KubernetesConfigurationServiceViewContributor(it, project),
            KubernetesStorageServiceViewContributor(it, project)
        )
        else emptyList()
    }

    private val descriptor = object : ServiceViewDescriptor {
        // The toolbar group is created only once, on first request, and is not rebuilt when the
        // namespace changes.
        private val toolbarActions by lazy {
            DefaultActionGroup(
                RefreshAction(),
                KubernetesNamespacesActionGroup(this@KubernetesDefaultClientServiceViewContributor, project)
            )
        }
        val presentationValue = RecomputableValue<ItemPresentation> {
            PresentationData().apply {
                // A null cluster name falls back to a localized placeholder. With cluster "prod"
                // and namespace "default", the label reads "prod [default]", and the bracketed
                // part is grayed.
                val displayName = getKubernetesApiModel(project).cluster
                    ?: KubernetesBundle.getText("KubernetesDefaultClientServiceViewContributor.unknownCluster.name")
                addText(displayName, SimpleTextAttributes.REGULAR_ATTRIBUTES)
                addText(" [${getKubernetesApiModel(project).namespace}]", SimpleTextAttributes.GRAYED_ATTRIBUTES)
                // An invalid model gets the Kubernetes icon overlaid with an error mark. The
                // tooltip carries the model's error message, which may be null.
                icon = when {
                    getKubernetesApiModel(project).valid -> KubernetesIcons.Kubernetes_Y
                    else -> KubernetesFailed
                }
                tooltip = getKubernetesApiModel(project).errorMessage
            }
        }
        // Any error message is shown as the empty text of a blank panel. Without an error there is
        // no content component.
        val content = RecomputableValue<JComponent?> {
            val message = getKubernetesApiModel(project).errorMessage
            if (message != null) {
                JBPanelWithEmptyText().withEmptyText(message)
            } else null
        }
        override fun getPresentation() = presentationValue.getValue()
        override fun getContentComponent() = content.getValue()
        override fun getToolbarActions(): ActionGroup = toolbarActions
    }

    init {
        // Drop cached nodes and presentation and refresh the service view when the namespace changes
        getKubernetesApiModel(project).subscribeNamespaceChanged(this) {
            // The caches are cleared before the event is published, so the view's re-query
            // recomputes children, label and panel for the new namespace.
            services.clear()
            descriptor.presentationValue.clear()
            descriptor.content.clear()
            project.messageBus.syncPublisher(ServiceEventListener.TOPIC)
                .handle(ServiceEvent.createEvent(EventType.SERVICE_STRUCTURE_CHANGED, this, KubernetesServiceViewContributor::class.java))
        }
    }

    override fun getViewDescriptor() = descriptor
    
    override fun getServicesList(project: Project) = services.value

    private class RefreshAction: DumbAwareAction(
        KubernetesBundle.getText("KubernetesDefaultClientServiceViewContributor.RefreshAction.text"),
        KubernetesBundle.getText("KubernetesDefaultClientServiceViewContributor.RefreshAction.description"),
        AllIcons.Actions.Refresh
    )  {
        override fun update(event: AnActionEvent) {
            // Enabled only when there is a project and its model reports refreshing as exactly
            // false. A missing project leaves the action disabled.
            event.presentation.isEnabled = event.project?.let { getKubernetesApiModel(it) }?.refreshing == false
        }

        override fun actionPerformed(event: AnActionEvent) {
            event.project?.let {
                // Notifications are reset before the model is cleared, so a refresh starts with no
                // earlier notifications.
                getKubernetesNotifications(it).reset()
                getKubernetesApiModel(it).clear()
            }
        }
    }

    private companion object {
        /**
         * Shared error icon built once for the companion and reused for every invalid-model
         * presentation.
         */
        val KubernetesFailed: Icon = LayeredIcon(KubernetesIcons.Kubernetes_Y, AllIcons.Nodes.ErrorMark)
    }
}
