/*
 * Empty no-argument action; invoking it has no effect.
 */
package com.intellij.kubernetes.client.api

internal object NoOpComputeState: () -> Unit {
  override fun invoke() {}
}
