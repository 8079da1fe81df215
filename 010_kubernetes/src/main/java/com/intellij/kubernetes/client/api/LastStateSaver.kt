/*
 * Wraps a save function in a ConfigurationChangedNotifier and passes it to the provider's
 * state.getValue, so a delivered state is saved and then announced.
 */
package com.intellij.kubernetes.client.api

import com.intellij.kubernetes.client.api.KubernetesApiProvider.State

internal class LastStateSaver(
  private val provider: KubernetesApiProvider
) : ((State) -> Unit) -> Unit {
  override fun invoke(save: (State) -> Unit) {
    val onConfigurationChanged = ConfigurationChangedNotifier(provider, save)
    provider.state.getValue { onConfigurationChanged(it) }
  }
}
