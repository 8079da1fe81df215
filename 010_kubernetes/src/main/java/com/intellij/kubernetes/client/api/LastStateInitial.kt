/*
 * Supplies INITIAL_STATE on every call, as a no-argument function value.
 */
package com.intellij.kubernetes.client.api

import com.intellij.kubernetes.client.api.KubernetesApiProvider.Companion.INITIAL_STATE
import com.intellij.kubernetes.client.api.KubernetesApiProvider.State

internal object LastStateInitial: () -> State {
  override fun invoke() = INITIAL_STATE
}
