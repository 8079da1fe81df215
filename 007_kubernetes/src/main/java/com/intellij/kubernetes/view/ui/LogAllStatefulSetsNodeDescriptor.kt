/*
 * Builds one group node that holds every stateful set passed in, each as its own child, under a
 * single localized label. The node is drawn with the stateful-set icon.
 */
package com.intellij.kubernetes.view.ui

import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.config.Context
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject
import com.intellij.ui.CheckedTreeNode
import com.intellij.ui.ColoredTreeCellRenderer
import io.kubernetes.client.openapi.models.V1Pod
import io.kubernetes.client.openapi.models.V1StatefulSet
import java.util.concurrent.ConcurrentHashMap

internal class LogAllStatefulSetsNodeDescriptor(statefulSets: List<V1StatefulSet>,
                                                allPods: List<V1Pod>,
                                                registry: ConcurrentHashMap<KubernetesContainerObject, ConcurrentHashMap<LogContainerNodeLeafDescriptor, CheckedTreeNode>>,
                                                context: Context) : LogGroupNodeDescriptor(
  KubernetesBundle.message("k8s.logs.all.existing.statefulsets"),
  statefulSets.map { LogStatefulSetNodeDescriptor(it, allPods, registry, context) },
  registry) {
  // Calls the parent first so its text presentation is applied, then sets the stateful-set icon on
  // the same renderer.
  override fun setTextPresentationForTextRenderer(textRenderer: ColoredTreeCellRenderer) {
    super.setTextPresentationForTextRenderer(textRenderer)
    textRenderer.setIcon(KubernetesIcons.StatefulSet)
  }
}
