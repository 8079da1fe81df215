/*
 * Records each received Disposable in the shared reference, replacing any earlier one, so code
 * holding the same Ref can reach it later.
 */
package com.intellij.kubernetes.client.api

import com.intellij.openapi.Disposable
import kotlin.jvm.internal.Ref

internal class StoreDisposable(
  private val disposable: Ref.ObjectRef<Disposable?>
) : (Disposable) -> Unit {
  override fun invoke(it: Disposable) {
    disposable.element = it
  }
}
