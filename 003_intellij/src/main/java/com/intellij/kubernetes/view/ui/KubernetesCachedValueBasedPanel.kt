package com.intellij.kubernetes.view.ui

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.openapi.Disposable
import io.kubernetes.client.common.KubernetesListObject
import io.kubernetes.client.common.KubernetesObject

/**
 * Default panel variant that shows resources in a plain table panel.
 */
open class KubernetesCachedValueBasedPanel<T : KubernetesObject, L : KubernetesListObject> (
  apiModel: KubernetesApiModel,
  parentDisposable: Disposable,
  mapper: KubernetesResourceMapper<T, L>,
  onCachedValueFirstAccess: () -> Unit
) : KubernetesCachedValueBasedPanelBase<T, L>(
  apiModel,
  parentDisposable,
  mapper,
  onCachedValueFirstAccess
) {

  /**
   * The table panel gets this panel as its parent disposable, so it is disposed together with this
   * panel.
   */
  override fun createTablePanel(): KubernetesCachedValueBasedTablePanelBase<T> =
    KubernetesCachedValueBasedTablePanel(apiModel, this, mapper)
}
