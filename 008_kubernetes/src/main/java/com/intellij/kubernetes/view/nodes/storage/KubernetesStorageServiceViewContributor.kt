/*
 * Builds the virtual Storage node, registered under the id "storage", that groups three
 * cached-value contributors: persistent volumes, persistent volume claims and storage classes. The
 * children are created lazily on the first read of the holder returned by getServices. Each child
 * is registered with Disposer under this node, so disposing the node disposes them as well.
 * Children receive this node's coroutineScope rather than the parent scope handed to the
 * constructor.
 */
package com.intellij.kubernetes.view.nodes.storage

import com.intellij.ide.projectView.PresentationData
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.nodes.KubernetesCachedValueBasedServiceViewContributorDescriptorBased
import com.intellij.kubernetes.view.nodes.KubernetesResourceServiceViewDescriptor
import com.intellij.kubernetes.view.nodes.KubernetesVirtualNodeServiceViewContributorOfKubernetesCachedValueBasedServiceViewContributors
import com.intellij.openapi.util.Disposer
import com.intellij.util.concurrency.SynchronizedClearableLazy
import io.kubernetes.client.common.KubernetesListObject
import io.kubernetes.client.common.KubernetesObject
import kotlinx.coroutines.CoroutineScope

class KubernetesStorageServiceViewContributor(
  apiModel: KubernetesApiModel,
  parentCoroutineScope: CoroutineScope
) : KubernetesVirtualNodeServiceViewContributorOfKubernetesCachedValueBasedServiceViewContributors("storage", apiModel, parentCoroutineScope) {

  /**
   * Created once and returned by every getPresentation call; the title comes from the i18n bundle,
   * and the two null arguments leave the location string and the last icon slot unset.
   */
  private val presentation = PresentationData(KubernetesBundle.message("KubernetesStorageServiceViewContributor.descriptorName"), null, KubernetesIcons.Storages, null)
  /**
   * The list is built under a lock at most once until the holder is cleared; after a clear, the
   * next read creates and registers three new contributors. The children appear in the order
   * volumes, claims, storage classes.
   */
  private val services: SynchronizedClearableLazy<List<KubernetesCachedValueBasedServiceViewContributorDescriptorBased<out KubernetesObject, out KubernetesListObject, out KubernetesResourceServiceViewDescriptor<out KubernetesObject>>>> = SynchronizedClearableLazy {
    listOf(
      KubernetesPersistentVolumesServiceViewContributor(apiModel, coroutineScope),
      KubernetesPersistentVolumeClaimsServiceViewContributor(apiModel, coroutineScope),
      KubernetesStorageClassesServiceViewContributor(apiModel, coroutineScope))
      .onEach { Disposer.register(this, it) }
  }

  override fun getPresentation(): PresentationData {
    return presentation
  }

  /**
   * Returns the lazy holder itself rather than its value, so the caller decides when the child
   * contributors get created.
   */
  override fun getServices(): SynchronizedClearableLazy<List<KubernetesCachedValueBasedServiceViewContributorDescriptorBased<out KubernetesObject, out KubernetesListObject, out KubernetesResourceServiceViewDescriptor<out KubernetesObject>>>> {
    return services
  }
}
