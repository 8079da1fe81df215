/*
 * A shared no-argument function object that performs no work when invoked.
 */
package com.intellij.kubernetes.client.model

private object NoOpCancel : () -> Unit {
  override operator fun invoke() {
    /*
      do nothing
     */
  }
}
