/*
 * Builds the pod-level node, labelled by the pod name, with one leaf per container that
 * getPodContainers returns for the pod in the given context. The registry is exposed as a property
 * and handed to every container leaf.
 */
package com.intellij.kubernetes.view.ui

import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.config.Context
import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject
import com.intellij.kubernetes.view.nodes.workloads.getPodContainers
import com.intellij.ui.CheckedTreeNode
import com.intellij.ui.ColoredTreeCellRenderer
import io.kubernetes.client.openapi.models.V1Pod
import org.jetbrains.annotations.VisibleForTesting
import java.util.concurrent.ConcurrentHashMap

@VisibleForTesting
class LogPodNodeDescriptor(val pod: V1Pod,
                           override val registry: ConcurrentHashMap<KubernetesContainerObject, ConcurrentHashMap<LogContainerNodeLeafDescriptor, CheckedTreeNode>>,
                           val context: Context) : LogGroupNodeDescriptor(pod.metadata!!.name!!,
                                                                          listOf(),
                                                                          registry) {
  /**
   * A pod without metadata or a name throws NullPointerException in the constructor call above,
   * before this runs.
   */
  val containers: List<KubernetesContainerObject> = getPodContainers(context, pod)
  override val text: String
    get() = pod.metadata!!.name!!

  /**
   * This must stay after containers: property initializers run top to bottom, so moving it above
   * would map containers before they are initialized and throw.
   */
  override val children: List<LogNodeDescriptor> = containers.map { container ->
    LogContainerNodeLeafDescriptor(container, registry)
  }

  override fun setTextPresentationForTextRenderer(textRenderer: ColoredTreeCellRenderer) {
    super.setTextPresentationForTextRenderer(textRenderer)
    textRenderer.setIcon(KubernetesIcons.Pod)
  }
}
