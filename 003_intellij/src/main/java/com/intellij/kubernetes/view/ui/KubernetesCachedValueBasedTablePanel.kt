package com.intellij.kubernetes.view.ui

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.openapi.Disposable
import io.kubernetes.client.common.KubernetesObject

/**
 * Concrete, open form of the base table panel; it adds no behaviour but can be extended.
 */
open class KubernetesCachedValueBasedTablePanel<T : KubernetesObject> (
  apiModel: KubernetesApiModel,
  parentDisposable: Disposable,
  mapper: KubernetesResourceMapper<T, *>
) : KubernetesCachedValueBasedTablePanelBase<T>(
  apiModel,
  parentDisposable,
  mapper
)
