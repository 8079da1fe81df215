package com.intellij.kubernetes.view.ui

import com.intellij.kubernetes.view.KubernetesCachedValueBasedServiceViewContributorBase
import io.kubernetes.client.common.KubernetesListObject
import io.kubernetes.client.common.KubernetesObject

/**
 * Default panel variant that shows resources in a plain table panel.
 */
open class KubernetesCachedValueBasedPanel<T : KubernetesObject, L : KubernetesListObject> (
  contributor: KubernetesCachedValueBasedServiceViewContributorBase<T, L, *>
) : KubernetesCachedValueBasedPanelBase<T, L>(
  contributor
) {

  /**
   * The table panel works on the same contributor and on the table this panel created.
   */
  override fun createTablePanel(
    contributor: KubernetesCachedValueBasedServiceViewContributorBase<T, L, *>,
    table: KubernetesTable
  ): KubernetesCachedValueBasedTablePanelBase<T, L> =
    KubernetesCachedValueBasedTablePanel(contributor, table)
}
