/*
 * Calls the wrapped callback with Unit, adapting a (Unit) -> Unit into a () -> Unit.
 */
package com.intellij.kubernetes.client.api

internal class ApplyOnSuccessExecution(
  private val onSuccessExecution: (Unit) -> Unit
) : () -> Unit {
  override fun invoke() {
    onSuccessExecution(Unit)
  }
}
