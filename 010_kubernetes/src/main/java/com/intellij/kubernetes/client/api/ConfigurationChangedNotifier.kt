/*
 * Saves each received state, then publishes a configuration-changed event on the application
 * message bus.
 */
package com.intellij.kubernetes.client.api

import com.intellij.kubernetes.client.api.KubernetesApiProvider.ConfigurationChangedListener
import com.intellij.kubernetes.client.api.KubernetesApiProvider.State
import com.intellij.openapi.application.ApplicationManager

internal class ConfigurationChangedNotifier(
  private val provider: KubernetesApiProvider,
  private val save: (State) -> Unit
) : (State) -> Unit {
  override fun invoke(it: State) {
    // Save runs before publishing, so the state is stored before any listener is called.
    save(it)
    // the flag passed to listeners is true only for the first notification
    ApplicationManager.getApplication().messageBus.syncPublisher(ConfigurationChangedListener.TOPIC)
      .onConfigurationChanged(provider.initial.getAndSet(false))
  }
}
