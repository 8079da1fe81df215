/*
 * Describes one ingress in the service view by filling in the namespaced-resource descriptor. It
 * passes the network icon, an ingress mapper chosen by the all-namespaces flag, and a factory that
 * builds the ingress content pane with whatever disposable it is handed.
 */
package com.intellij.kubernetes.view

import com.intellij.kubernetes.view.mappers.KubernetesIngressMapper
import com.intellij.kubernetes.view.ui.KubernetesIngressContent
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import icons.KubernetesIcons
import io.kubernetes.client.models.NetworkingV1beta1Ingress

class KubernetesIngressServiceViewDescriptor
(
  ingress: NetworkingV1beta1Ingress,
  parentDisposable: Disposable,
  project: Project,
  isAllNamespaces: Boolean
)
  : KubernetesNamespacedResourceServiceViewDescriptor<NetworkingV1beta1Ingress, KubernetesIngressContent>
(
  ingress,
  KubernetesIcons.Network,
  parentDisposable,
  project,
  KubernetesIngressMapper.Companion.getInstance(isAllNamespaces),
  { disposable -> KubernetesIngressContent(ingress, disposable, project, isAllNamespaces) }
)
