/*
 * A shared failure callback that accepts any throwable and does nothing.
 */
package com.intellij.kubernetes.client.model

private object ReadJobFailure : (Throwable) -> Unit {
  override operator fun invoke(it: Throwable) {
  }
}
