package com.intellij.kubernetes.view

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.ui.KubernetesCachedValueBasedPanelBase
import com.intellij.kubernetes.view.ui.KubernetesCachedValueBasedTablePanelBase
import com.intellij.kubernetes.view.ui.KubernetesTable
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup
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
   * Same panel as the base contributor, except that the table panel's row-independent actions also
   * get Find Usages.
   */
  override fun createContent(contributor: KubernetesCachedValueBasedServiceViewContributorBase<T, L, C>): KubernetesCachedValueBasedPanelBase<T, L> =
    object : KubernetesCachedValueBasedPanelBase<T, L>(contributor) {
      override fun createTablePanel(
        contributor: KubernetesCachedValueBasedServiceViewContributorBase<T, L, *>,
        table: KubernetesTable
      ): KubernetesCachedValueBasedTablePanelBase<T, L> =
        object : KubernetesCachedValueBasedTablePanelBase<T, L>(contributor, table) {
          // The inherited actions come first and Find Usages comes last. The action is looked up
          // by its id each time the group is built.
          override fun createRowIndependentActions(): DefaultActionGroup =
            DefaultActionGroup(
              super.createRowIndependentActions(),
              ActionManager.getInstance().getAction("Kubernetes.FindUsages")
            )
        }
    }

}
