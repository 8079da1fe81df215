package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.util.ObservableCachedValue
import com.intellij.kubernetes.view.KubernetesCachedValueBasedServiceViewContributorBase
import com.intellij.kubernetes.view.KubernetesVirtualNodeServiceViewContributor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.CheckedDisposable
import com.intellij.openapi.util.text.StringUtil

private fun CheckedDisposable.getCachedValues(
  project: Project,
  apiModel: KubernetesApiModel
): List<ObservableCachedValue<*>>? {
  // A cached-value contributor yields only itself, and a virtual-node contributor yields its
  // services. Any other receiver gives null.
  val virtualNodeViewContributors =
    (this as? KubernetesCachedValueBasedServiceViewContributorBase<*, *, *>)
      ?.let { contributor -> listOf(this) }
    ?: (this as? KubernetesVirtualNodeServiceViewContributor)?.getServices(project)

  // Each contributor is cast to the cached-value base here, so a virtual-node service that is not
  // one throws ClassCastException. The result is one resource list per contributor, in order.
  return virtualNodeViewContributors
    ?.asSequence()
    ?.map { contributor -> (contributor as KubernetesCachedValueBasedServiceViewContributorBase<*, *, *>).mapper }
    ?.map { mapper -> mapper.entity }
    ?.map { entity -> apiModel.getResource(entity) }
    ?.map { resource -> resource.list }
    ?.toList()
}

private fun CheckedDisposable.getPresentableText(project: Project): String? =
  this.let { contributor ->
    when (contributor) {
      is KubernetesCachedValueBasedServiceViewContributorBase<*, *, *> -> {
        val kinds = contributor.mapper.entity.displayableKinds
        "<code>$kinds</code>"
      }
      is KubernetesVirtualNodeServiceViewContributor -> {
        // Throws NullPointerException if the view descriptor has no id.
        val nodeTitle = contributor.getViewDescriptor(project).id!!
        StringUtil.decapitalize(nodeTitle)
      }
      else -> null
    }
  }
