/*
 * Feeds Kubernetes services into the services view through the cached-value base contributor, with
 * localized texts, the services icon, an error-marked variant, and lambdas building per-service
 * descriptors and the list panel.
 */
package com.intellij.kubernetes.view

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.ui.KubernetesServicesPanel
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.ui.LayeredIcon
import icons.KubernetesIcons
import io.kubernetes.client.models.V1Service
import io.kubernetes.client.models.V1ServiceList
import javax.swing.Icon

class KubernetesServicesServiceViewContributor(parentDisposable: Disposable, project: Project, isAllNamespaces: Boolean)
    : KubernetesCachedValueBasedServiceViewContributor<V1Service, V1ServiceList>(
        KubernetesBundle.getText("KubernetesServicesServiceViewContributor.descriptorName"),
        KubernetesIcons.Services,
        ServicesFailed,
        KubernetesBundle.getText("KubernetesServicesServiceViewContributor.RefreshAction.description"),
        parentDisposable,
        project,
        { services },
        { items },
        { service, disposable -> KubernetesServiceServiceViewDescriptor(service, disposable, project, isAllNamespaces) },
        { KubernetesServicesPanel(it, project, isAllNamespaces) }) {

    companion object {

        /**
         * Companion fields are set when the class loads, so this icon already exists when the
         * superclass constructor call reads it.
         */
        private val ServicesFailed: Icon = LayeredIcon(KubernetesIcons.Services, AllIcons.Nodes.ErrorMark)
    }
}
