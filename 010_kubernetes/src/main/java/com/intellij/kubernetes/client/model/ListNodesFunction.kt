/*
 * Exposes node listing as a function value: both callbacks go to the provider's listNodes, and its
 * returned no-argument function is passed straight back.
 */
package com.intellij.kubernetes.client.model

import com.intellij.kubernetes.client.api.kubernetesApiProvider
import io.kubernetes.client.openapi.models.V1NodeList

private object ListNodesFunction : ((Throwable) -> Unit, (V1NodeList) -> Unit) -> (() -> Unit) {
  override operator fun invoke(
    onFailure: (Throwable) -> Unit,
    onSuccess: (V1NodeList) -> Unit
  ): () -> Unit {
    return kubernetesApiProvider.listNodes(onFailure, onSuccess)
  }

}
