package com.intellij.kubernetes.view.ui

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup
import io.kubernetes.client.common.KubernetesObject

/**
 * Table panel that adds the registered "Kubernetes.FindUsages" action after the default resource
 * actions.
 */
class KubernetesCachedValueBasedTablePanelWithFindUsages<T : KubernetesObject>(
  apiModel: KubernetesApiModel,
  parentDisposable: Disposable,
  mapper: KubernetesResourceMapper<T, *>
) : KubernetesCachedValueBasedTablePanel<T>(apiModel, parentDisposable, mapper) {

  /**
   * Wraps the inherited group so subclasses keep the default actions and only append Find Usages.
   */
  override fun createRowIndependentActions() = DefaultActionGroup(
    super.createRowIndependentActions(),
    ActionManager.getInstance().getAction("Kubernetes.FindUsages")
  )

}
