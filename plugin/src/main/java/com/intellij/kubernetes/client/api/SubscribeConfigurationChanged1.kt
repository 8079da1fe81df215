/*
 * A no-op function object that does nothing when invoked.
 */
package com.intellij.kubernetes.client.api

object SubscribeConfigurationChanged1 : () -> Unit {
  override fun invoke() {}
}
