/*
 * Builds a tree node for one deployment, labelled with its name. Its children are pod nodes for
 * the pods that getPodsForDeployment picks out of the full pod list. All pod nodes share the given
 * registry and context, and the node is drawn with the deployment icon.
 */
package com.intellij.kubernetes.view.ui

import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.config.Context
import com.intellij.kubernetes.logs.getPodsForDeployment
import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject
import com.intellij.ui.CheckedTreeNode
import com.intellij.ui.ColoredTreeCellRenderer
import io.kubernetes.client.openapi.models.V1Deployment
import io.kubernetes.client.openapi.models.V1Pod
import org.jetbrains.annotations.VisibleForTesting
import java.util.concurrent.ConcurrentHashMap

/**
 * It is public and marked VisibleForTesting, unlike the internal sibling descriptors. A deployment
 * with no matching pods produces a node with an empty child list.
 */
@VisibleForTesting
class LogDeploymentNodeDescriptor(deployment: V1Deployment,
                                  allPods: List<V1Pod>,
                                  registry: ConcurrentHashMap<KubernetesContainerObject, ConcurrentHashMap<LogContainerNodeLeafDescriptor, CheckedTreeNode>>,
                                  context: Context) : LogGroupNodeDescriptor(deployment.metadata!!.name!!,
                                                                             allPods.let { getPodsForDeployment(it, deployment) }
                                                                               .map { pod ->
                                                                                 LogPodNodeDescriptor(pod, registry, context)
                                                                               },
                                                                             registry) {
  override fun setTextPresentationForTextRenderer(textRenderer: ColoredTreeCellRenderer) {
    super.setTextPresentationForTextRenderer(textRenderer)
    textRenderer.setIcon(KubernetesIcons.Deployment)
  }
}
