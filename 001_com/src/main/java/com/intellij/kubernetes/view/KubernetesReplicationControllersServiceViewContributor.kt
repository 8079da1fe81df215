/*
 * Contributes replication controllers to the services view by configuring the cached-value-based
 * contributor base with lambdas. `listLoader` picks `replicationControllers` and `listGetter`
 * unwraps `items`. Each controller is wrapped in its own descriptor, and the group gets a panel.
 * The same `isAllNamespaces` flag reaches both the descriptors and the panel.
 */
package com.intellij.kubernetes.view

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.ui.KubernetesReplicationControllersPanel
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.ui.LayeredIcon
import icons.KubernetesIcons
import io.kubernetes.client.models.V1ReplicationController
import io.kubernetes.client.models.V1ReplicationControllerList
import javax.swing.Icon

/**
 * The `isAllNamespaces` value is captured by both producer lambdas, so every descriptor and panel
 * built later uses the flag given at construction.
 */
class KubernetesReplicationControllersServiceViewContributor(
    parentDisposable: Disposable,
    project: Project,
    isAllNamespaces: Boolean,
) : KubernetesCachedValueBasedServiceViewContributor<V1ReplicationController, V1ReplicationControllerList>(
        descriptorName = KubernetesBundle.getText("KubernetesReplicationControllersServiceViewContributor.descriptorName"),
        descriptorIcon = KubernetesIcons.ReplicaSets,
        descriptorFailedIcon = ReplicationControllersFailed,
        actionDescription = KubernetesBundle.getText("KubernetesReplicationControllersServiceViewContributor.RefreshAction.description"),
        parentDisposable = parentDisposable,
        project = project,
        listLoader = { replicationControllers },
        listGetter =  { items },
        resourceDescriptorProducer = { resource, disposable -> KubernetesReplicationControllerServiceViewDescriptor(resource, disposable, project, isAllNamespaces) },
        panelProducer = { disposable -> KubernetesReplicationControllersPanel(disposable, project, isAllNamespaces) },
    ) {

    private companion object {
        /**
         * The failure icon layers the error mark over the same ReplicaSets icon used for the
         * normal state. It is built once in the companion and shared by all instances.
         */
        private val ReplicationControllersFailed: Icon = LayeredIcon(KubernetesIcons.ReplicaSets, AllIcons.Nodes.ErrorMark)
    }
}
