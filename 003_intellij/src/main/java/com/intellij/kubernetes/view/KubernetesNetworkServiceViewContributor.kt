/*
 * Groups the Services and Ingresses contributors under one node that shows the network icon and a
 * localized name. Both children are built together on the first access to services. Each child
 * gets this contributor as its parent Disposable, so its lifetime follows this contributor.
 */
package com.intellij.kubernetes.view

import com.intellij.ide.projectView.PresentationData
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.Disposable
import com.intellij.util.concurrency.SynchronizedClearableLazy
import io.kubernetes.client.common.KubernetesListObject
import io.kubernetes.client.common.KubernetesObject

internal class KubernetesNetworkServiceViewContributor(
  apiModel: KubernetesApiModel,
  parentDisposable: Disposable
) : KubernetesVirtualNodeServiceViewContributor(apiModel, parentDisposable) {

  /**
   * No location string and no closed icon are given, only the text and the network icon.
   */
  override val presentation: PresentationData = PresentationData(
    KubernetesBundle.message("KubernetesNetworkServiceViewContributor.descriptorName"),
    null, KubernetesIcons.Network, null
  )

  /**
   * The lazy holder builds the two-element list once, under synchronization. If it is cleared, the
   * next access creates fresh child contributors instead of reusing the old ones.
   */
  override val services: SynchronizedClearableLazy<List<KubernetesCachedValueBasedServiceViewContributorDescriptorBased<out KubernetesObject, out KubernetesListObject, out KubernetesResourceServiceViewDescriptor<out KubernetesObject>>>> = SynchronizedClearableLazy {
    listOf(
      KubernetesServicesServiceViewContributor(apiModel, this),
      KubernetesIngressesServiceViewContributor(apiModel, this)
    )
  }
}
