/*
 * Exposes cluster-role listing as a function value: given failure and success callbacks, it
 * delegates to the provider and returns the provider's no-argument function unchanged.
 */
package com.intellij.kubernetes.client.model

import com.intellij.kubernetes.client.api.kubernetesApiProvider
import io.kubernetes.client.openapi.models.V1ClusterRoleList

private object ListClusterRolesFunction : ((Throwable) -> Unit, (V1ClusterRoleList) -> Unit) -> (() -> Unit) {
  override operator fun invoke(
    onFailure: (Throwable) -> Unit,
    onSuccess: (V1ClusterRoleList) -> Unit
  ): () -> Unit {
    return kubernetesApiProvider.listClusterRoles(onFailure, onSuccess)
  }

}
