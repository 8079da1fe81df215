/*
 * Adapts a Boolean callback to ConfigurationChangedListener, forwarding the initial flag from each
 * onConfigurationChanged call unchanged.
 */
package com.intellij.kubernetes.client.api

class KubernetesApiProviderSubscribeConfigurationChanged1 internal constructor(private val onChanged: Function1<Boolean, Unit>) : KubernetesApiProvider.ConfigurationChangedListener {
  override fun onConfigurationChanged(initial: Boolean) {
    onChanged(initial)
  }
}
