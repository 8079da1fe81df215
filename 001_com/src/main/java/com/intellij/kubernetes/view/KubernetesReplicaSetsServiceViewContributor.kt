/*
 * Feeds the replica sets group into a cached-value-based service view contributor with a name,
 * normal and failure icons, and a refresh description. Its lambdas pick replica sets from a
 * source, unwrap V1ReplicaSetList items, and build one descriptor per replica set plus the replica
 * sets panel.
 */
package com.intellij.kubernetes.view

import com.intellij.icons.AllIcons.Nodes
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.ui.KubernetesReplicaSetsPanel
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.ui.LayeredIcon
import icons.KubernetesIcons
import io.kubernetes.client.models.V1ReplicaSet
import io.kubernetes.client.models.V1ReplicaSetList
import javax.swing.Icon

/**
 * Each descriptor gets the disposable supplied by the base class along with the replica set, while
 * project and isAllNamespaces are captured from this constructor.
 */
class KubernetesReplicaSetsServiceViewContributor(
  parentDisposable: Disposable,
  project: Project,
  isAllNamespaces: Boolean
) : KubernetesCachedValueBasedServiceViewContributor<V1ReplicaSet, V1ReplicaSetList>(
  KubernetesBundle.getText("KubernetesReplicaSetsServiceViewContributor.descriptorName"),
  KubernetesIcons.ReplicaSets,
  ReplicaSetsFailed,
  KubernetesBundle.getText("KubernetesReplicaSetsServiceViewContributor.RefreshAction.description"),
  parentDisposable, project,
  { it.replicaSets },
  { it.items },
  { replicaSet, disposable -> KubernetesReplicaSetServiceViewDescriptor(replicaSet, disposable, project, isAllNamespaces) },
  { KubernetesReplicaSetsPanel(it, project, isAllNamespaces) }) {

  private companion object {
    /**
     * Built once per class by layering the error mark over the replica sets icon.
     */
    private val ReplicaSetsFailed: Icon = LayeredIcon(KubernetesIcons.ReplicaSets, Nodes.ErrorMark)
  }
}
