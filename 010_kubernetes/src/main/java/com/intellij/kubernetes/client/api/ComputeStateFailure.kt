/*
 * Turns a failure into a state: it logs the throwable at debug level, then passes
 * toState(throwable, false) to the success callback instead of reporting an error.
 */
package com.intellij.kubernetes.client.api

import com.intellij.kubernetes.client.api.KubernetesApiProvider.Companion.LOG
import com.intellij.kubernetes.client.api.KubernetesApiProvider.Companion.toState
import com.intellij.kubernetes.client.api.KubernetesApiProvider.State

internal class ComputeStateFailure(
  private val onSuccess: (State) -> Unit
) : (Throwable) -> Unit {
  override fun invoke(it: Throwable) {
    LOG.debug(it)
    onSuccess.invoke(toState(it, false))
  }
}
