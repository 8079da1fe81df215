/*
 * Exposes namespace listing as a function value: it hands both callbacks to the provider's
 * listNamespaces and returns the no-argument function the provider gives back.
 */
package com.intellij.kubernetes.client.model

import com.intellij.kubernetes.client.api.kubernetesApiProvider
import io.kubernetes.client.openapi.models.V1NamespaceList

private object ListNamespacesFunction : ((Throwable) -> Unit, (V1NamespaceList) -> Unit) -> (() -> Unit) {
  override operator fun invoke(
    onFailure: (Throwable) -> Unit,
    onSuccess: (V1NamespaceList) -> Unit
  ): () -> Unit {
    return kubernetesApiProvider.listNamespaces(onFailure, onSuccess)
  }

}
