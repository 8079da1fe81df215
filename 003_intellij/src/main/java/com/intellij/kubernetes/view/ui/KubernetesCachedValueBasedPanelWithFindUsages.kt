package com.intellij.kubernetes.view.ui

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.openapi.Disposable
import io.kubernetes.client.common.KubernetesListObject
import io.kubernetes.client.common.KubernetesObject

/**
 * Plain panel variant whose table panel also supports find usages.
 */
class KubernetesCachedValueBasedPanelWithFindUsages<T : KubernetesObject, L : KubernetesListObject> (
  apiModel: KubernetesApiModel,
  parentDisposable: Disposable,
  mapper: KubernetesResourceMapper<T, L>,
  onCachedValueFirstAccess: () -> Unit
) : KubernetesCachedValueBasedPanel<T, L>(
  apiModel,
  parentDisposable,
  mapper,
  onCachedValueFirstAccess
) {

  /**
   * Return type narrowed to KubernetesCachedValueBasedTablePanel, which a covariant override
   * allows.
   */
  override fun createTablePanel(): KubernetesCachedValueBasedTablePanel<T> =
    KubernetesCachedValueBasedTablePanelWithFindUsages(apiModel, this, mapper)

}
