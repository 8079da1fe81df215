/*
 * Adapts a no-argument change handler to a Unit-taking listener.
 */
package com.intellij.kubernetes.client.api

class SubscribeConfigurationChanged2(private val onChanged: () -> Unit) : (Unit) -> Unit {
  override fun invoke(it: Unit) {
    onChanged()
  }
}
