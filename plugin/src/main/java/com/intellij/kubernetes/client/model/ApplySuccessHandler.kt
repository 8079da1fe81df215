/*
 * Adapts a no-argument callback so it can accept Unit, ignoring it.
 */
package com.intellij.kubernetes.client.model

internal class ApplySuccessHandler(
  private val onSuccess: () -> Unit
) : (Unit) -> Unit {
    override fun invoke(it: Unit) {
        onSuccess.invoke()
    }
}
