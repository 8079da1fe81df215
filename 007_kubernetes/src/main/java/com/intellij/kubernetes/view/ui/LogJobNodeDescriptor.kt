/*
 * Builds a tree node for one job, labelled with the job's name. Its children are pod nodes for the
 * pods that getPodsForJob picks out of the full pod list. Each pod node receives the same registry
 * and context, and the node is drawn with the jobs icon.
 */
package com.intellij.kubernetes.view.ui

import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.config.Context
import com.intellij.kubernetes.logs.getPodsForJob
import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject
import com.intellij.ui.CheckedTreeNode
import com.intellij.ui.ColoredTreeCellRenderer
import io.kubernetes.client.openapi.models.V1Job
import io.kubernetes.client.openapi.models.V1Pod
import java.util.concurrent.ConcurrentHashMap

internal class LogJobNodeDescriptor(job: V1Job,
                                    allPods: List<V1Pod>,
                                    registry: ConcurrentHashMap<KubernetesContainerObject, ConcurrentHashMap<LogContainerNodeLeafDescriptor, CheckedTreeNode>>,
                                    context: Context) : LogGroupNodeDescriptor(job.metadata!!.name!!,
                                                                               allPods.let { getPodsForJob(it, job) }
                                                                                 .map { pod ->
                                                                                   LogPodNodeDescriptor(pod, registry, context)
                                                                                 },
                                                                               registry) {
  // Calls the parent presentation first, then sets the jobs icon.
  override fun setTextPresentationForTextRenderer(textRenderer: ColoredTreeCellRenderer) {
    super.setTextPresentationForTextRenderer(textRenderer)
    textRenderer.setIcon(KubernetesIcons.Jobs)
  }
}
