/*
 * Provides an open table panel that passes the contributor and table straight to
 * KubernetesCachedValueBasedTablePanelBase and adds nothing, so subtypes such as the find-usages
 * variant can build on it.
 */
package com.intellij.kubernetes.view.ui

import com.intellij.kubernetes.view.KubernetesCachedValueBasedServiceViewContributorBase
import io.kubernetes.client.common.KubernetesListObject
import io.kubernetes.client.common.KubernetesObject

open class KubernetesCachedValueBasedTablePanel<T : KubernetesObject, L : KubernetesListObject> (
  contributor: KubernetesCachedValueBasedServiceViewContributorBase<T, L, *>,
  table: KubernetesTable
) : KubernetesCachedValueBasedTablePanelBase<T, L>(
  contributor,
  table
)
