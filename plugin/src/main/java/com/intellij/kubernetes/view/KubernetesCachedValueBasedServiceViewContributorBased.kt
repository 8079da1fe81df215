/*
 * Joins the cached-value contributor with KubernetesServiceViewContributorBased for lists whose
 * entries are navigatable contributors of type C. It adds no members and passes its constructor
 * arguments straight to the base.
 */
package com.intellij.kubernetes.view

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import kotlinx.coroutines.CoroutineScope
import io.kubernetes.client.common.KubernetesListObject
import io.kubernetes.client.common.KubernetesObject

abstract class KubernetesCachedValueBasedServiceViewContributorBased<T : KubernetesObject, L : KubernetesListObject, C : KubernetesNavigatableServiceViewContributor<*>>(
  apiModel: KubernetesApiModel,
  parentCoroutineScope: CoroutineScope,
  mapper: KubernetesResourceMapper<T, L>
) : KubernetesCachedValueBasedServiceViewContributor<T, L, C>(apiModel, parentCoroutineScope, mapper),
    KubernetesServiceViewContributorBased<C>
