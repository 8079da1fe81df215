package com.intellij.kubernetes.view

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesSecretMapper
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup
import io.kubernetes.client.openapi.models.V1Secret
import io.kubernetes.client.openapi.models.V1SecretList

class KubernetesSecretsServiceViewContributor(apiModel: KubernetesApiModel, parentDisposable: Disposable)
  : KubernetesCachedValueBasedServiceViewContributorBasedWithFindUsages<V1Secret, V1SecretList, KubernetesSecretServiceViewContributor>(
    apiModel, parentDisposable, KubernetesSecretMapper) {

  /**
   * The given disposable becomes the parent of the per-secret contributor, tying its lifetime to
   * that entry.
   */
  override fun createService(resource: V1Secret, disposable: Disposable): KubernetesSecretServiceViewContributor {
    return KubernetesSecretServiceViewContributor(resource, apiModel, disposable, mapper)
  }

  override fun createCustomActions(): DefaultActionGroup {
    // The toolbar offers only the action registered under this id, looked up through the
    // ActionManager.
    return DefaultActionGroup(ActionManager.getInstance().getAction("Kubernetes.CreateNewSecret"))
  }
}
