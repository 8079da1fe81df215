/*
 * Swaps in a panel with find-usages support for contributors whose entries are themselves
 * navigatable service view contributors. Services and navigation come unchanged from the
 * cached-value base.
 */
package com.intellij.kubernetes.view

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.ui.KubernetesCachedValueBasedPanelWithFindUsages
import com.intellij.openapi.Disposable
import io.kubernetes.client.common.KubernetesListObject
import kotlinx.coroutines.CoroutineScope
import io.kubernetes.client.common.KubernetesObject
import javax.swing.JComponent

internal abstract class KubernetesCachedValueBasedServiceViewContributorBasedWithFindUsages<T : KubernetesObject, L : KubernetesListObject, C : KubernetesNavigatableServiceViewContributor<*>>(
  apiModel: KubernetesApiModel,
  parentDisposable: CoroutineScope,
  mapper: KubernetesResourceMapper<T, L>
) : KubernetesCachedValueBasedServiceViewContributorBased<T, L, C>(apiModel, parentDisposable, mapper) {

  /**
   * Takes the same arguments as the plain panel: the caller's disposable, the shared api model and
   * mapper, and the first-access callback.
   */
  override fun createContent(disposable: Disposable, onCachedValueFirstAccess: () -> Unit): JComponent {
    return KubernetesCachedValueBasedPanelWithFindUsages(apiModel, disposable, mapper, onCachedValueFirstAccess)
  }
}
