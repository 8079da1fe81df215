/*
 * Accepts a Unit argument, ignores it, and calls the wrapped no-argument callback.
 */
package com.intellij.kubernetes.client.api

internal class ApplySuccessHandler(
  private val onSuccess: () -> Unit
) : (Unit) -> Unit {
  override fun invoke(it: Unit) {
    onSuccess()
  }
}
