/*
 * Lists the given resources through the provider's executor when the current state has no
 * throwable. A stored failure goes straight to the failure callback, and a do-nothing handle is
 * returned instead.
 */
package com.intellij.kubernetes.client.api

import com.intellij.kubernetes.client.api.KubernetesApiProvider.State

class ListExecute2(
  private val provider: KubernetesApiProvider,
  private val resources: String
) : (
  actualState: State,
  onFailureComputation: (Throwable) -> Unit,
  onSuccessComputation: (State) -> Unit
) -> () -> Unit {

  override fun invoke(
    actualState: State,
    onFailureComputation: (Throwable) -> Unit,
    onSuccessComputation: (State) -> Unit
  ): () -> Unit {
    // Both callbacks reach the executor untouched, and its returned handle becomes this call's
    // result.
    val e = actualState.throwable ?: return provider.executor.list(
      provider.configurationPath,
      resources,
      Any::class.java,
      onFailureComputation,
      onSuccessComputation
    )
    onFailureComputation(e)
    return NoOpCompute
  }
}
