/*
 * Base for contributors whose panel is the find-usages table variant; it only fixes createContent
 * and leaves services, navigation and event types to subclasses. The third type parameter, bounded
 * to navigatable contributors, is the service type in createContent's signature.
 */
package com.intellij.kubernetes.view

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.ui.KubernetesCachedValueBasedPanelBase
import com.intellij.kubernetes.view.ui.KubernetesCachedValueBasedPanelWithFindUsages
import io.kubernetes.client.common.KubernetesListObject
import io.kubernetes.client.common.KubernetesObject
import kotlinx.coroutines.CoroutineScope

/**
 * Used for building a [KubernetesCachedValueBasedServiceViewContributorBase] whose table panel has a *Find Usages* action
 */
abstract class KubernetesCachedValueBasedServiceViewContributorBasedWithFindUsages<T : KubernetesObject, L : KubernetesListObject, C : KubernetesNavigatableServiceViewContributor<*>>(
  apiModel: KubernetesApiModel,
  parentCoroutineScope: CoroutineScope,
  mapper: KubernetesResourceMapper<T, L>
) : KubernetesCachedValueBasedServiceViewContributorBased<T, L, C>(
  apiModel,
  parentCoroutineScope,
  mapper
) {

  /**
   * Returns a new panel on every call; the base class reads it through its lazy content property,
   * so it is built once per contributor.
   */
  override fun createContent(contributor: KubernetesCachedValueBasedServiceViewContributorBase<T, L, C>): KubernetesCachedValueBasedPanelBase<T, L> =
    KubernetesCachedValueBasedPanelWithFindUsages(contributor)

}
