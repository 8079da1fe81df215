/*
 * Supplies the daemon set section of the Kubernetes service view by configuring the
 * cached-value-based contributor with lambdas: one reads daemonSets from its argument, one takes
 * items from the resulting V1DaemonSetList, one wraps each V1DaemonSet in a descriptor under the
 * given disposable, and one builds the panel.
 */
package com.intellij.kubernetes.view

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.ui.KubernetesDaemonSetsPanel
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.ui.LayeredIcon
import icons.KubernetesIcons
import io.kubernetes.client.models.V1DaemonSet
import io.kubernetes.client.models.V1DaemonSetList
import javax.swing.Icon

/**
 * The same isAllNamespaces flag reaches every descriptor and the panel.
 */
class KubernetesDaemonSetsServiceViewContributor(parentDisposable: Disposable, project: Project, isAllNamespaces: Boolean)
  : KubernetesCachedValueBasedServiceViewContributor<V1DaemonSet, V1DaemonSetList>(
  KubernetesBundle.getText("KubernetesDaemonSetsServiceViewContributor.descriptorName"),
  KubernetesIcons.DaemonSets, DaemonSetsFailed, KubernetesBundle.getText("KubernetesDaemonSetsServiceViewContributor.RefreshAction.description"),
  parentDisposable, project,
  { it.daemonSets },
  { it.items },
  { daemonSet: V1DaemonSet, disposable -> KubernetesDaemonSetServiceViewDescriptor(daemonSet, disposable, project, isAllNamespaces) },
  { KubernetesDaemonSetsPanel(it, project, isAllNamespaces) }
) {
  private companion object {
    /**
     * Error variant of the daemon set icon, with the error mark layered over it, passed to the
     * superclass as the failure icon.
     */
    private val DaemonSetsFailed: Icon = LayeredIcon(KubernetesIcons.DaemonSets, AllIcons.Nodes.ErrorMark)
  }
}
