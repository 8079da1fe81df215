/*
 * Extends the cached-value resource table with a Find Usages action, looked up by its action id,
 * on the toolbar.
 */
package com.intellij.kubernetes.view.ui

import com.intellij.kubernetes.view.KubernetesCachedValueBasedServiceViewContributorBase
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup
import io.kubernetes.client.common.KubernetesListObject
import io.kubernetes.client.common.KubernetesObject

class KubernetesCachedValueBasedTablePanelWithFindUsages<T : KubernetesObject, L : KubernetesListObject>(
  contributor: KubernetesCachedValueBasedServiceViewContributorBase<T, L, *>,
  table: KubernetesTable
) : KubernetesCachedValueBasedTablePanel<T, L>(contributor, table) {

  /**
   * The inherited group stays first, so Find Usages appears after the standard resource actions.
   */
  override fun createRowIndependentActions() = DefaultActionGroup(
    super.createRowIndependentActions(),
    ActionManager.getInstance().getAction("Kubernetes.FindUsages")
  )

}
