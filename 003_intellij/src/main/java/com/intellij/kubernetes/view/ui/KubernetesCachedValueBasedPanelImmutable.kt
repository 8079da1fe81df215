package com.intellij.kubernetes.view.ui

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup
import io.kubernetes.client.common.KubernetesListObject
import io.kubernetes.client.common.KubernetesObject

class KubernetesCachedValueBasedPanelImmutable<T : KubernetesObject, L : KubernetesListObject> (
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
   * Same table panel, but its row-independent actions lack the delete action.
   */
  override fun createTablePanel(): KubernetesCachedValueBasedTablePanelBase<T> {
    return object : KubernetesCachedValueBasedTablePanelBase<T>(apiModel, this, mapper) {
      override fun createRowIndependentActions(): DefaultActionGroup {
        return DefaultActionGroup().apply {
          addAll(super.createRowIndependentActions())
          // Drops the action registered under this id from the copied group.
          remove(ActionManager.getInstance().getAction("Kubernetes.DeleteResource"))
        }
      }
    }
  }
}
