/*
 * Adapts the provider's getState to a function value, passing both callbacks straight through and
 * returning its handle.
 */
package com.intellij.kubernetes.client.api

import com.intellij.kubernetes.client.api.KubernetesApiProvider.State

class GetStateReference(
  private val receiver: KubernetesApiProvider
) : ((Throwable) -> Unit, (State) -> Unit) -> () -> Unit {
  override fun invoke(
    p1: (Throwable) -> Unit,
    p2: (State) -> Unit
  ) = receiver.getState(p1, p2)
}
