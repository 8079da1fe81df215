/*
 * Builds the log-selection tree group listing every given job, each wrapped in a
 * LogJobNodeDescriptor that receives the full pod list, the shared container registry and the
 * context. The group title comes from the bundle, and an empty job list produces a group with no
 * children.
 */
package com.intellij.kubernetes.view.ui

import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.config.Context
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject
import com.intellij.ui.CheckedTreeNode
import com.intellij.ui.ColoredTreeCellRenderer
import io.kubernetes.client.openapi.models.V1Job
import io.kubernetes.client.openapi.models.V1Pod
import java.util.concurrent.ConcurrentHashMap

internal class LogAllJobsNodeDescriptor(
  jobs: List<V1Job>,
  allPods: List<V1Pod>,
  registry: ConcurrentHashMap<KubernetesContainerObject, ConcurrentHashMap<LogContainerNodeLeafDescriptor, CheckedTreeNode>>,
  context: Context
) : LogGroupNodeDescriptor(
  KubernetesBundle.message("k8s.logs.all.existing.jobs"),
  jobs.map { LogJobNodeDescriptor(it, allPods, registry, context) },
  registry
) {
  // The base presentation runs first and the job icon is set afterwards, so the job icon is what
  // the row shows.
  override fun setTextPresentationForTextRenderer(textRenderer: ColoredTreeCellRenderer) {
    super.setTextPresentationForTextRenderer(textRenderer)
    textRenderer.icon = KubernetesIcons.Jobs
  }
}
