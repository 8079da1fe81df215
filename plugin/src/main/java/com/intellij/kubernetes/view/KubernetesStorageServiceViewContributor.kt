/*
 * Groups the persistent volume, persistent volume claim and storage class contributors under one
 * "storage" node for a single api model.
 */
package com.intellij.kubernetes.view

import com.intellij.ide.projectView.PresentationData
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.util.Disposer
import com.intellij.util.concurrency.SynchronizedClearableLazy
import io.kubernetes.client.common.KubernetesListObject
import io.kubernetes.client.common.KubernetesObject
import kotlinx.coroutines.CoroutineScope

internal class KubernetesStorageServiceViewContributor(
  apiModel: KubernetesApiModel,
  parentCoroutineScope: CoroutineScope
) : KubernetesVirtualNodeServiceViewContributor("storage", apiModel, parentCoroutineScope) {

  /**
   * Only a localized name and the storage icon are set; the other presentation fields are null.
   */
  override val presentation: PresentationData =
    PresentationData(KubernetesBundle.message("KubernetesStorageServiceViewContributor.descriptorName"), null, KubernetesIcons.Storages, null)

  override val services: SynchronizedClearableLazy<List<KubernetesCachedValueBasedServiceViewContributorDescriptorBased<out KubernetesObject, out KubernetesListObject, out KubernetesResourceServiceViewDescriptor<out KubernetesObject>>>> =
    SynchronizedClearableLazy {
      // The three children are created on first access and handed coroutineScope. Each is
      // registered with Disposer under this contributor, so disposing this node also disposes
      // them. The list order is the order navigation tries them in.
      listOf(
        KubernetesPersistentVolumesServiceViewContributor(apiModel, coroutineScope),
        KubernetesPersistentVolumeClaimsServiceViewContributor(apiModel, coroutineScope),
        KubernetesStorageClassesServiceViewContributor(apiModel, coroutineScope),
      ).onEach { contributor -> Disposer.register(this, contributor) }
    }
}
