/*
 * Groups services and ingresses under one network node in the services view. The two list lambdas
 * go to the virtual-node base class, and getServicesList supplies matching child contributors.
 */
package com.intellij.kubernetes.view

import com.intellij.kubernetes.client.model.getKubernetesApiModel
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import icons.KubernetesIcons

class KubernetesNetworkServiceViewContributor(parentDisposable: Disposable,
                                              project: Project) :
  KubernetesVirtualNodeServiceViewContributor(
    KubernetesBundle.getText("KubernetesNetworkServiceViewContributor.descriptorName"),
    KubernetesIcons.Network,
    KubernetesBundle.getText("KubernetesNetworkServiceViewContributor.RefreshAction.description"),
    arrayOf({ services }, { ingresses }),
    parentDisposable,
    project) {

  // Builds new child contributors on each call, with this node as their parent disposable. The
  // namespace scope is read from the project's API model at call time.
  override fun getServicesList(project: Project): List<KubernetesCachedValueBasedServiceViewContributor<*, *>> {
    return listOf(
      KubernetesServicesServiceViewContributor(
        this, project, getKubernetesApiModel(project).isAllNamespaces
      ), KubernetesIngressesServiceViewContributor(
        this, project, getKubernetesApiModel(project).isAllNamespaces
      )
    )
  }
}
