/*
 * Builds the log-tree group node for one stateful set. Its children are pod descriptors for the
 * pods that getPodsForStatefulSet picks from the full pod list. Each child shares the same
 * registry and context. Rendering reuses the inherited group text and adds a stateful-set icon.
 */
package com.intellij.kubernetes.view.ui

import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.config.Context
import com.intellij.kubernetes.logs.getPodsForStatefulSet
import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject
import com.intellij.ui.CheckedTreeNode
import com.intellij.ui.ColoredTreeCellRenderer
import io.kubernetes.client.openapi.models.V1Pod
import io.kubernetes.client.openapi.models.V1StatefulSet
import java.util.concurrent.ConcurrentHashMap

/**
 * The group name is read with !!, so a stateful set without metadata or a name throws
 * NullPointerException during construction.
 */
internal class LogStatefulSetNodeDescriptor(
    statefulSet: V1StatefulSet,
    allPods: List<V1Pod>,
    registry: ConcurrentHashMap<KubernetesContainerObject, ConcurrentHashMap<LogContainerNodeLeafDescriptor, CheckedTreeNode>>,
    context: Context
) : LogGroupNodeDescriptor(
    statefulSet.metadata!!.name!!,
    getPodsForStatefulSet(allPods, statefulSet).map { pod -> LogPodNodeDescriptor(pod, registry, context) },
    registry
) {
    override fun setTextPresentationForTextRenderer(textRenderer: ColoredTreeCellRenderer) {
        super.setTextPresentationForTextRenderer(textRenderer)
        // The icon is set after the inherited text presentation, so it wins over any icon the base
        // call may have set.
        textRenderer.setIcon(KubernetesIcons.StatefulSet)
    }
}
