/*
 * Locates the pods node of one Kubernetes context in the services view by walking the root,
 * context, workloads and pods contributors in turn. It then refreshes that node and selects either
 * a matching pod descriptor or the node itself. findPodsServiceView does the lookup.
 * showPodsServiceView runs the lookup, refresh and search in the caller's context and switches to
 * the EDT only for selection.
 */
package com.intellij.kubernetes.inlays

import com.intellij.execution.services.ServiceViewContributor
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.KubernetesContextServiceViewContributor
import com.intellij.kubernetes.view.KubernetesServiceViewContributor
import com.intellij.kubernetes.view.KubernetesPodServiceViewDescriptor
import com.intellij.kubernetes.view.KubernetesPodsServiceViewContributor
import com.intellij.kubernetes.view.KubernetesWorkloadsServiceViewContributor
import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun showPodsServiceView(
  project: Project,
  findDescriptor: ((KubernetesPodServiceViewDescriptor) -> Boolean)?,
  apiModel: KubernetesApiModel
) {
  // With no pods node found, nothing is refreshed or selected.
  val pods = findPodsServiceView(project, apiModel) ?: return
  pods.refresh()
  // A null findDescriptor or no match leaves descriptor null, and the selection then falls back to
  // the pods node.
  val descriptor = findDescriptor?.let {
    pods.getServices(project).find { contributor ->
      findDescriptor(contributor)
    }
  }
  withContext(Dispatchers.EDT) { selectPodsServiceView(descriptor, project, pods) }
}

/** The pods node of [apiModel]'s context in the services view, or null when one of the nodes above it is absent. */
internal fun findPodsServiceView(project: Project, apiModel: KubernetesApiModel): KubernetesPodsServiceViewContributor? {
  val root = ServiceViewContributor.findRootContributor(KubernetesServiceViewContributor::class.java) ?: return null
  val ctx = root.getServices(project).filterIsInstance<KubernetesContextServiceViewContributor>().find {
    // Compared by identity, so only the context node holding this exact apiModel instance matches.
    it.apiModel === apiModel
  } ?: return null
  // If several workloads nodes exist, only the first is searched.
  val workloads = ctx.getServices(project).filterIsInstance<KubernetesWorkloadsServiceViewContributor>().firstOrNull() ?: return null
  return workloads.getServices(project).filterIsInstance<KubernetesPodsServiceViewContributor>().firstOrNull()
}
