package com.intellij.kubernetes.view.ui

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import io.kubernetes.client.openapi.models.V1CustomResourceDefinition
import javax.swing.JComponent

/**
 * Shows the definition and the resources for the given custom resource definition
 */
class KubernetesCustomResourceDefinitionContent(
  customResourceDefinition: V1CustomResourceDefinition,
  apiModel: KubernetesApiModel,
  parentDisposable: Disposable,
  mapper: KubernetesResourceMapper<V1CustomResourceDefinition, *>,
  resourcesComponent: JComponent,
  toolbarActionGroup: ActionGroup?
  )
  : KubernetesResourceContent<V1CustomResourceDefinition>(customResourceDefinition, parentDisposable, apiModel, mapper, toolbarActionGroup) {

  /**
   * Adds a non-closable tab listing the custom resources of this definition, shown by the given
   * resources component.
   */
  init {
    // do not allow to close this tab
    addTab(resourcesComponent, KubernetesBundle.message("KubernetesCustomResourceDefinitionContent.resourcesContent.displayName")).apply { isCloseable = false }
  }
}
