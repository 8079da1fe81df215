/*
 * Joins the cached-value contributor with KubernetesServiceViewContributorDescriptorBased for
 * lists whose entries are descriptors D over the same resource type T. The out projection lets D
 * carry any KubernetesResourceContent subtype for T, and the constructor arguments go straight to
 * the base.
 */
package com.intellij.kubernetes.view

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.ui.KubernetesResourceContent
import kotlinx.coroutines.CoroutineScope
import io.kubernetes.client.common.KubernetesListObject
import io.kubernetes.client.common.KubernetesObject

abstract class KubernetesCachedValueBasedServiceViewContributorDescriptorBased<T : KubernetesObject, L : KubernetesListObject, D : KubernetesResourceServiceViewDescriptorBase<T, out KubernetesResourceContent<T>>>(
  apiModel: KubernetesApiModel,
  parentCoroutineScope: CoroutineScope,
  mapper: KubernetesResourceMapper<T, L>
) : KubernetesCachedValueBasedServiceViewContributor<T, L, D>(apiModel, parentCoroutineScope, mapper), KubernetesServiceViewContributorDescriptorBased<D>
