/*
 * Top-level service-view contributor for secrets. Its cached-value base supplies the secrets,
 * mapped by KubernetesSecretMapper, and calls createService to make one child contributor per
 * secret. It also adds a toolbar group.
 */
package com.intellij.kubernetes.view

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesSecretMapper
import kotlinx.coroutines.CoroutineScope
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup
import io.kubernetes.client.openapi.models.V1Secret
import io.kubernetes.client.openapi.models.V1SecretList

class KubernetesSecretsServiceViewContributor(apiModel: KubernetesApiModel, parentCoroutineScope: CoroutineScope)
  : KubernetesCachedValueBasedServiceViewContributorBasedWithFindUsages<V1Secret, V1SecretList, KubernetesSecretServiceViewContributor>(
    apiModel, parentCoroutineScope, KubernetesSecretMapper) {

  /**
   * This contributor's coroutine scope becomes the parent of the per-secret contributor, tying its lifetime
   * to this one.
   */
  override fun createService(resource: V1Secret): KubernetesSecretServiceViewContributor {
    return KubernetesSecretServiceViewContributor(resource, apiModel, coroutineScope, mapper)
  }

  override fun createCustomActions(): DefaultActionGroup {
    // The action is looked up by its registered id. The group holds only this one create-secret
    // action.
    return DefaultActionGroup(ActionManager.getInstance().getAction("Kubernetes.CreateNewSecret"))
  }
}
