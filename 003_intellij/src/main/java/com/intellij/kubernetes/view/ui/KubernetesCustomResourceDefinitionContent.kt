package com.intellij.kubernetes.view.ui

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesCustomResource
import com.intellij.kubernetes.api.KubernetesCustomResourceList
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import io.kubernetes.client.openapi.models.V1CustomResourceDefinition

/**
 * Shows the definition and the resources for the given custom resource definition
 */
class KubernetesCustomResourceDefinitionContent(
  customResourceDefinition: V1CustomResourceDefinition,
  apiModel: KubernetesApiModel,
  parentDisposable: Disposable,
  mapper: KubernetesResourceMapper<V1CustomResourceDefinition, *>,
  customResourceMapper: KubernetesResourceMapper<KubernetesCustomResource, KubernetesCustomResourceList>,
  onCachedValueFirstAccess: () -> Unit,
  toolbarActionGroup: ActionGroup?
  )
  : KubernetesResourceContent<V1CustomResourceDefinition>(customResourceDefinition, parentDisposable, apiModel, mapper, toolbarActionGroup) {

  /**
   * Adds a non-closable tab listing the custom resources of this definition, built by the custom
   * resource mapper.
   */
  init {
    // The panel is given this content as its disposable parent, so it is disposed together with
    // the content.
    val panel = KubernetesCachedValueBasedPanel(apiModel, this, customResourceMapper, onCachedValueFirstAccess)
    // do not allow to close this tab
    addTab(panel, KubernetesBundle.message("KubernetesCustomResourceDefinitionContent.resourcesContent.displayName")).apply { isCloseable = false }
  }
}
