/*
 * Builds a tree node for one cron job, labelled with the cron job's name. Its children are pod
 * nodes for the pods that getPodsForCronJob picks out of the full pod list. Every pod node gets
 * the same registry and context that were handed in, and the node is drawn with the cron job icon.
 */
package com.intellij.kubernetes.view.ui

import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.config.Context
import com.intellij.kubernetes.logs.getPodsForCronJob
import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject
import com.intellij.ui.CheckedTreeNode
import com.intellij.ui.ColoredTreeCellRenderer
import io.kubernetes.client.openapi.models.V1CronJob
import io.kubernetes.client.openapi.models.V1Pod
import java.util.concurrent.ConcurrentHashMap

internal class LogCronJobNodeDescriptor(cronJob: V1CronJob,
                                        allPods: List<V1Pod>,
                                        registry: ConcurrentHashMap<KubernetesContainerObject, ConcurrentHashMap<LogContainerNodeLeafDescriptor, CheckedTreeNode>>,
                                        context: Context) : LogGroupNodeDescriptor(cronJob.metadata!!.name!!,
                                                                                   allPods.let { getPodsForCronJob(it, cronJob) }
                                                                                     .map { pod ->
                                                                                       LogPodNodeDescriptor(pod, registry, context)
                                                                                     },
                                                                                   registry) {
  override fun setTextPresentationForTextRenderer(textRenderer: ColoredTreeCellRenderer) {
    super.setTextPresentationForTextRenderer(textRenderer)
    textRenderer.setIcon(KubernetesIcons.CronJobs)
  }
}
