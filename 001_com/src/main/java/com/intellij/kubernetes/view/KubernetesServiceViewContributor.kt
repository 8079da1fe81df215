/*
 * Acts as the root Kubernetes entry in the services view, with a fixed name and icon, and rebuilds
 * its child contributor list on each call.
 */
package com.intellij.kubernetes.view

import com.intellij.execution.services.ServiceViewContributor
import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.execution.services.SimpleServiceViewDescriptor
import com.intellij.kubernetes.client.model.getKubernetesApiModel
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.ui.HelmConsoleManager
import com.intellij.openapi.project.Project
import icons.KubernetesIcons

class KubernetesServiceViewContributor : KubernetesServiceViewContributorBased<ServiceViewContributor<*>> {

    companion object {

        /**
         * Shared by all instances, since its name and icon are fixed.
         */
        private val DESCRIPTOR : SimpleServiceViewDescriptor = SimpleServiceViewDescriptor(
            KubernetesBundle.getText("KubernetesServiceViewContributor.descriptorName"),
            KubernetesIcons.Kubernetes_J)
    }

    override fun getViewDescriptor(): ServiceViewDescriptor {
        return DESCRIPTOR
    }

    override fun getServices(project: Project): List<ServiceViewContributor<*>> {
        // Nulls are dropped, so the result holds zero, one or two entries: the default-client
        // contributor only when the API model is configured, and the Helm console contributor only
        // while it is active.
        return listOfNotNull (
            if (project.getKubernetesApiModel().configured) KubernetesDefaultClientServiceViewContributor(project) else null,
            project.getService(HelmConsoleManager::class.java).serviceViewContributor.takeIf { it.isActive }
        )
    }
}
