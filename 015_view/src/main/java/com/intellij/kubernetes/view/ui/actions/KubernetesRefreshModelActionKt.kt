/*
 * Helpers behind the refresh action: a data key through which service-view nodes supply a refresh
 * lambda, lookups of that lambda from a data context or an action event, and the text naming the
 * selected node in the action description.
 */
@file:JvmName("KubernetesRefreshModelActionKt")

package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.util.KubernetesStateFlowWatcher
import com.intellij.kubernetes.view.nodes.KubernetesCachedValueBasedServiceViewContributorBase
import com.intellij.kubernetes.view.nodes.KubernetesVirtualNodeServiceViewContributorOfKubernetesCachedValueBasedServiceViewContributors
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import io.kubernetes.client.common.KubernetesListObject
import io.kubernetes.client.common.KubernetesObject

internal val KUBERNETES_REFRESH_RESOURCE_LAMBDA = DataKey.create<() -> Unit>("KUBERNETES_REFRESH_RESOURCE_LAMBDA")

internal fun getRefreshResource(dataContext: DataContext): (() -> Unit)? =
    dataContext.getData(KUBERNETES_REFRESH_RESOURCE_LAMBDA)

/**
 * Delegates to the DataContext overload and returns null when the context holds no lambda under
 * the key.
 */
internal fun getRefreshResource(event: AnActionEvent): (() -> Unit)? =
    getRefreshResource(event.dataContext)

/**
 * Returns the state-flow watcher that the API model keeps for the entity of the contributor's
 * mapper.
 */
private fun <T : KubernetesObject, L : KubernetesListObject>getCachedValues(apiModel: KubernetesApiModel, contributor: KubernetesCachedValueBasedServiceViewContributorBase<T, L, *>): KubernetesStateFlowWatcher<T> {
  return apiModel.getResource(contributor.mapper.entity)
}

/**
 * Contributor nodes give their entity's displayable kinds wrapped in code tags; virtual nodes give
 * their view descriptor id with the first letter lowercased, so an id of Workloads becomes
 * workloads. Anything else yields null, and then update sets no description. A null id makes the
 * !! throw.
 */
internal fun getPresentableText(selection: Any, project: Project): String? {
  return when (selection) {
    is KubernetesCachedValueBasedServiceViewContributorBase<*, *, *> -> "<code>${selection.mapper.entity.displayableKinds}</code>"
    is KubernetesVirtualNodeServiceViewContributorOfKubernetesCachedValueBasedServiceViewContributors -> {
      val id = selection.getViewDescriptor(project).id!!
      StringUtil.decapitalize(id)
    }
    else -> null
  }
}
