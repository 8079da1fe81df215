/*
 * Provides a read-only panel variant whose table panel offers the base's row-independent actions
 * minus deletion. createTablePanel wraps the given contributor and table in an anonymous table
 * panel that overrides only the action-group factory.
 */
package com.intellij.kubernetes.view.ui

import com.intellij.kubernetes.view.KubernetesCachedValueBasedServiceViewContributorBase
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup
import io.kubernetes.client.common.KubernetesListObject
import io.kubernetes.client.common.KubernetesObject

class KubernetesCachedValueBasedPanelImmutable<T : KubernetesObject, L : KubernetesListObject> (
  contributor: KubernetesCachedValueBasedServiceViewContributorBase<T, L, *>
) : KubernetesCachedValueBasedPanelBase<T, L>(
  contributor
) {

  /**
   * Same table panel, but its row-independent actions lack the delete action.
   */
  override fun createTablePanel(
    contributor: KubernetesCachedValueBasedServiceViewContributorBase<T, L, *>,
    table: KubernetesTable
  ): KubernetesCachedValueBasedTablePanelBase<T, L> {
    // An anonymous subclass keeps every other behaviour of the base table panel and changes only
    // the row-independent action group.
    return object : KubernetesCachedValueBasedTablePanelBase<T, L>(contributor, table) {
      override fun createRowIndependentActions(): DefaultActionGroup {
        // Building a fresh group means the removal below touches only this panel's group, not the
        // one the base returns.
        return DefaultActionGroup().apply {
          addAll(super.createRowIndependentActions())
          // Drops the action registered under this id from the copied group.
          remove(ActionManager.getInstance().getAction("Kubernetes.DeleteResource"))
        }
      }
    }
  }
}
