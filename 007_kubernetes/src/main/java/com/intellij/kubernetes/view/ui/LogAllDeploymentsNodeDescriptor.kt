/*
 * Builds the log-selection tree group listing every given deployment, each wrapped in a
 * LogDeploymentNodeDescriptor that receives the full pod list, the shared container registry and
 * the context. The class is public and marked VisibleForTesting, so tests can construct it
 * directly. An empty deployment list gives a childless group.
 */
package com.intellij.kubernetes.view.ui

import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.config.Context
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject
import com.intellij.ui.CheckedTreeNode
import com.intellij.ui.ColoredTreeCellRenderer
import io.kubernetes.client.openapi.models.V1Deployment
import io.kubernetes.client.openapi.models.V1Pod
import java.util.concurrent.ConcurrentHashMap
import org.jetbrains.annotations.VisibleForTesting

@VisibleForTesting
class LogAllDeploymentsNodeDescriptor(
  deployments: List<V1Deployment>,
  allPods: List<V1Pod>,
  registry: ConcurrentHashMap<KubernetesContainerObject, ConcurrentHashMap<LogContainerNodeLeafDescriptor, CheckedTreeNode>>,
  context: Context
) : LogGroupNodeDescriptor(
  KubernetesBundle.message("k8s.logs.all.existing.deployments"),
  deployments.map { LogDeploymentNodeDescriptor(it, allPods, registry, context) },
  registry
) {
  // The icon is assigned after the base presentation runs, so the deployment icon is the one the
  // row keeps.
  override fun setTextPresentationForTextRenderer(textRenderer: ColoredTreeCellRenderer) {
    super.setTextPresentationForTextRenderer(textRenderer)
    textRenderer.icon = KubernetesIcons.Deployment
  }
}
