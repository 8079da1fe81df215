/*
 * Gates a computation factory on a state: when the state has no throwable the factory runs,
 * otherwise the failure callback receives that throwable at once.
 */
package com.intellij.kubernetes.client.api

import com.intellij.kubernetes.client.api.KubernetesApiProvider.State

class CheckStateAndCompute(
  private val compute: (
    onFailureComputation: (Throwable) -> Unit,
    onSuccessComputation: (State) -> Unit
  ) -> () -> Unit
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
    // A null throwable returns the factory's own handle, so NoOpCompute comes back only on the
    // failure path.
    val e = actualState.throwable ?: return compute(onFailureComputation, onSuccessComputation)
    onFailureComputation(e)
    return NoOpCompute
  }
}
