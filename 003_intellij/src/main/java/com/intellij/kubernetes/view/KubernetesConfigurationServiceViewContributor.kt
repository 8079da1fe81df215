/*
 * Groups six cached-value contributors for cluster configuration resources under one virtual node
 * with its own localized label and icon. The child list is built on first access, and each child
 * gets this contributor as its parent disposable, so disposing the group also releases every
 * child.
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

class KubernetesConfigurationServiceViewContributor(
  apiModel: KubernetesApiModel,
  parentDisposable: Disposable
) : KubernetesVirtualNodeServiceViewContributor(apiModel, parentDisposable) {

  override val presentation: PresentationData = PresentationData(
    KubernetesBundle.message("KubernetesConfigurationServiceViewContributor.descriptorName"),
    null,
    KubernetesIcons.Configuration,
    null
  )

  /**
   * The synchronized lazy holder builds the list once across threads and rebuilds it only after
   * being cleared. The wildcard element type lets contributors for different resource and list
   * types share one list.
   */
  override val services: SynchronizedClearableLazy<out List<KubernetesCachedValueBasedServiceViewContributor<out KubernetesObject, out KubernetesListObject, out Any>>> =
    SynchronizedClearableLazy {
    listOf(
      KubernetesNamespacesServiceViewContributor(apiModel, this),
      KubernetesNodesServiceViewContributor(apiModel, this),
      KubernetesClusterRolesServiceViewContributor(apiModel, this),
      KubernetesRolesServiceViewContributor(apiModel, this),
      KubernetesConfigMapsServiceViewContributor(apiModel, this),
      KubernetesSecretsServiceViewContributor(apiModel, this)
    )
  }
}
