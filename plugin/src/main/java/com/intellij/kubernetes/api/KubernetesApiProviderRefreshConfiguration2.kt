/*
 * Reports whether a provider state differs from the default state.
 */
package com.intellij.kubernetes.api

internal class KubernetesApiProviderRefreshConfiguration2 {
  suspend fun invoke(state: KubernetesApiProvider.State): Boolean = state != KubernetesApiProvider.State.DEFAULT
}
