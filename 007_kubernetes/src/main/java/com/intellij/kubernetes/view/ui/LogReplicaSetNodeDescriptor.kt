/*
 * Builds a tree node for one replica set, labelled with its name. Its children are pod nodes for
 * the pods that getPodsForReplicaSet picks out of the full pod list. The pod nodes share one
 * registry and context, and the node is drawn with the replica-set icon.
 */
package com.intellij.kubernetes.view.ui

import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.config.Context
import com.intellij.kubernetes.logs.getPodsForReplicaSet
import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject
import com.intellij.ui.CheckedTreeNode
import com.intellij.ui.ColoredTreeCellRenderer
import io.kubernetes.client.openapi.models.V1Pod
import io.kubernetes.client.openapi.models.V1ReplicaSet
import java.util.concurrent.ConcurrentHashMap

internal class LogReplicaSetNodeDescriptor(replicaSet: V1ReplicaSet,
                                           allPods: List<V1Pod>,
                                           registry: ConcurrentHashMap<KubernetesContainerObject, ConcurrentHashMap<LogContainerNodeLeafDescriptor, CheckedTreeNode>>,
                                           context: Context) : LogGroupNodeDescriptor(replicaSet.metadata!!.name!!,
                                                                                      allPods.let { getPodsForReplicaSet(it, replicaSet) }
                                                                                        .map { pod -> LogPodNodeDescriptor(pod, registry, context) },
                                                                                      registry) {
  // The parent's presentation is applied before the replica-set icon is set.
  override fun setTextPresentationForTextRenderer(textRenderer: ColoredTreeCellRenderer) {
    super.setTextPresentationForTextRenderer(textRenderer)
    textRenderer.setIcon(KubernetesIcons.ReplicaSet)
  }
}
