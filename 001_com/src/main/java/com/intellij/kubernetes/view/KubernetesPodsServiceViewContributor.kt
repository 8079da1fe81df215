/*
 * Feeds the pods group into a cached-value-based service view contributor by passing it a name,
 * normal and failure icons, a refresh description and four lambdas that pick pods from a source,
 * unwrap V1PodList items, and build per-pod descriptors and the pods panel.
 */
package com.intellij.kubernetes.view

import com.intellij.icons.AllIcons.Nodes
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.ui.KubernetesPodsPanel
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.ui.LayeredIcon
import icons.KubernetesIcons
import io.kubernetes.client.models.V1Pod
import io.kubernetes.client.models.V1PodList
import javax.swing.Icon

/**
 * isAllNamespaces is captured by both factory lambdas, so every descriptor and panel built here
 * gets the same value.
 */
class KubernetesPodsServiceViewContributor(
  parentDisposable: Disposable,
  project: Project,
  isAllNamespaces: Boolean
) : KubernetesCachedValueBasedServiceViewContributor<V1Pod, V1PodList>(
  KubernetesBundle.getText("KubernetesPodsServiceViewContributor.descriptorName"),
  KubernetesIcons.Pods,
  PodsFailed,
  KubernetesBundle.getText("KubernetesPodsServiceViewContributor.RefreshAction.description"),
  parentDisposable, project,
  { it.pods },
  { it.items },
  { pod, disposable -> KubernetesPodServiceViewDescriptor(pod, disposable, project, isAllNamespaces) },
  { KubernetesPodsPanel(it, project, isAllNamespaces) }) {

  private companion object {
    /**
     * The error mark is layered over the pods icon once and shared by every instance.
     */
    private val PodsFailed: Icon = LayeredIcon(KubernetesIcons.Pods, Nodes.ErrorMark)
  }
}
