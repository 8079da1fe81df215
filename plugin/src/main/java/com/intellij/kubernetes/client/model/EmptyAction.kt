/*
 * A shared no-argument function object whose invocation does nothing at all.
 */
package com.intellij.kubernetes.client.model

private object EmptyAction : () -> Unit {
  override operator fun invoke() {
  }

}
