/*
 * Do-nothing handle, returned by the state checks when a stored failure stops the computation.
 */
package com.intellij.kubernetes.client.api

object NoOpCompute: () -> Unit {
  override fun invoke() {}
}
