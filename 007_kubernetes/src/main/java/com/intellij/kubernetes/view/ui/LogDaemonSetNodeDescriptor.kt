/*
 * Builds a tree node for one daemon set, labelled with its name. Its children are pod nodes for
 * the pods that getPodsForDaemonSet picks out of the full pod list. Each pod node shares the
 * registry and context passed in, and the node is drawn with the daemon-set icon.
 */
package com.intellij.kubernetes.view.ui

import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.config.Context
import com.intellij.kubernetes.logs.getPodsForDaemonSet
import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject
import com.intellij.ui.CheckedTreeNode
import com.intellij.ui.ColoredTreeCellRenderer
import io.kubernetes.client.openapi.models.V1DaemonSet
import io.kubernetes.client.openapi.models.V1Pod
import java.util.concurrent.ConcurrentHashMap

internal class LogDaemonSetNodeDescriptor(daemonSet: V1DaemonSet,
                                          allPods: List<V1Pod>,
                                          registry: ConcurrentHashMap<KubernetesContainerObject, ConcurrentHashMap<LogContainerNodeLeafDescriptor, CheckedTreeNode>>,
                                          context: Context) : LogGroupNodeDescriptor(daemonSet.metadata!!.name!!,
                                                                                     allPods.let { getPodsForDaemonSet(it, daemonSet) }
                                                                                       .map { pod ->
                                                                                         LogPodNodeDescriptor(pod, registry, context)
                                                                                       },
                                                                                     registry) {
  // The parent's presentation is applied before the daemon-set icon is set on the renderer.
  override fun setTextPresentationForTextRenderer(textRenderer: ColoredTreeCellRenderer) {
    super.setTextPresentationForTextRenderer(textRenderer)
    textRenderer.setIcon(KubernetesIcons.DaemonSet)
  }
}
