/*
 * Adds an ingresses group to the service view in the same way as the deployments contributor. The
 * generic cached-value contributor gets the model's ingress list, a function that unpacks its
 * items, a factory that wraps each ingress in a KubernetesIngressServiceViewDescriptor, and a
 * factory for the ingresses panel. The panel factory's own parentDisposable parameter shadows the
 * constructor's one, so the panel is tied to the disposable the base passes in.
 */
package com.intellij.kubernetes.view

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.ui.LayeredIcon
import com.intellij.kubernetes.view.ui.KubernetesIngressesPanel
import icons.KubernetesIcons
import io.kubernetes.client.models.NetworkingV1beta1Ingress
import io.kubernetes.client.models.NetworkingV1beta1IngressList
import javax.swing.Icon

class KubernetesIngressesServiceViewContributor
(
  parentDisposable: Disposable,
  project: Project,
  isAllNamespaces: Boolean
)
  : KubernetesCachedValueBasedServiceViewContributor<NetworkingV1beta1Ingress, NetworkingV1beta1IngressList>
(
  KubernetesBundle.getText("KubernetesIngressesServiceViewContributor.descriptorName"),
  KubernetesIcons.Network,
  IngressesFailed,
  KubernetesBundle.getText("KubernetesIngressesServiceViewContributor.RefreshAction.description"),
  parentDisposable,
  project,
  { model -> model.ingresses },
  { list -> list.items },
  { resource, disposable -> KubernetesIngressServiceViewDescriptor(resource, disposable, project, isAllNamespaces) },
  { parentDisposable -> KubernetesIngressesPanel(parentDisposable, project, isAllNamespaces) }
) {
  private companion object {
    /**
     * The network icon with the error mark layered over it; it is the third base argument, next to
     * the plain network icon.
     */
    private val IngressesFailed: Icon = LayeredIcon(KubernetesIcons.Network, AllIcons.Nodes.ErrorMark)
  }
}
