/*
 * Empty no-argument action that ignores every invocation.
 */
package com.intellij.kubernetes.client.api

internal object NoOpGetState: () -> Unit {
  override fun invoke() {}
}
