package com.intellij.kubernetes.view.ui

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.util.concurrency.annotations.RequiresEdt
import io.kubernetes.client.openapi.models.V1Deployment

/**
 * Contains tabs for deployment related actions: information and logs.
 */
class KubernetesDeploymentContent(
  deployment: V1Deployment,
  parentDisposable: Disposable,
  apiModel: KubernetesApiModel,
  mapper: KubernetesResourceMapper<V1Deployment, *>,
  toolbarActionGroup: ActionGroup?
) : KubernetesResourceContent<V1Deployment>(deployment, parentDisposable, apiModel, mapper, toolbarActionGroup) {

  /**
   * Opens a log tab keyed by the deployment; a later request for the same deployment reuses it.
   */
  @RequiresEdt
  fun createLogPanel(deployment: V1Deployment): KubernetesDeploymentLogPanel =
    KubernetesDeploymentLogPanel(deployment, this, project)
      .also { panel ->
        addConsoleTab(
          key = deployment,
          panel = panel,
          title = KubernetesBundle.message("KubernetesDeploymentContent.log.title", deployment.metadata?.name)
        )
      }
}
