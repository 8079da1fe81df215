/*
 * Disposes the captured Disposable each time it is invoked.
 */
package com.intellij.kubernetes.client.api

import com.intellij.openapi.Disposable

internal class DisposeAction(
  private val disposable: Disposable
) : () -> Unit {
  override fun invoke() {
    disposable.dispose()
  }
}
