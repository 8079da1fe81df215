/*
 * Provides a variant of the cached-value panel whose table panel is
 * KubernetesCachedValueBasedTablePanelWithFindUsages. That table panel is built on the same
 * contributor and table, and everything else is inherited from KubernetesCachedValueBasedPanel.
 */
package com.intellij.kubernetes.view.ui

import com.intellij.kubernetes.view.KubernetesCachedValueBasedServiceViewContributorBase
import io.kubernetes.client.common.KubernetesListObject
import io.kubernetes.client.common.KubernetesObject

class KubernetesCachedValueBasedPanelWithFindUsages<T : KubernetesObject, L : KubernetesListObject> (
  contributor: KubernetesCachedValueBasedServiceViewContributorBase<T, L, *>
) : KubernetesCachedValueBasedPanel<T, L>(
  contributor
) {

  /**
   * Swapping in the find-usages table panel is this class's only change from its parent.
   */
  override fun createTablePanel(
    contributor: KubernetesCachedValueBasedServiceViewContributorBase<T, L, *>,
    table: KubernetesTable
  ): KubernetesCachedValueBasedTablePanel<T, L> =
    KubernetesCachedValueBasedTablePanelWithFindUsages(contributor, table)

}
