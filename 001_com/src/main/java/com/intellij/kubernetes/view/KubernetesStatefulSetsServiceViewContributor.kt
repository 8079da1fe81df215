/*
 * Supplies the Kubernetes service view group for stateful sets by configuring the
 * cached-value-based base contributor with a name, a normal icon, a failure icon, refresh text and
 * four lambdas. Those lambdas select the stateful set list from their receiver, take its items,
 * wrap each item in a KubernetesStatefulSetServiceViewDescriptor with a disposable from the base
 * class, and build the group panel.
 */
package com.intellij.kubernetes.view

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.ui.KubernetesStatefulSetsPanel
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.ui.LayeredIcon

import io.kubernetes.client.models.V1StatefulSet
import io.kubernetes.client.models.V1StatefulSetList

import javax.swing.Icon

class KubernetesStatefulSetsServiceViewContributor(parentDisposable: Disposable,
                                                   project: Project,
                                                   isAllNamespaces: Boolean)
  : KubernetesCachedValueBasedServiceViewContributor<V1StatefulSet, V1StatefulSetList>(
  KubernetesBundle.getText("KubernetesStatefulSetsServiceViewContributor.descriptorName"),
  AllIcons.Scope.ChangedFilesAll,
  StatefulSetsFailed,
  KubernetesBundle.getText("KubernetesStatefulSetsServiceViewContributor.RefreshAction.description"),
  parentDisposable,
  project,
  { statefulSets },
  { items },
  { statefulSet, disposable -> KubernetesStatefulSetServiceViewDescriptor(statefulSet, disposable, project, isAllNamespaces) },
  { KubernetesStatefulSetsPanel(it, project, isAllNamespaces) }) {

  private companion object {
    /**
     * The error mark is layered over the group's normal icon, so a failed group keeps the same
     * base image.
     */
    private val StatefulSetsFailed: Icon = LayeredIcon(AllIcons.Scope.ChangedFilesAll, AllIcons.Nodes.ErrorMark)
  }
}
