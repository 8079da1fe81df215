/*
 * Failure callback object that takes a throwable and silently discards it.
 */
package com.intellij.kubernetes.client.model

private object ReadNamespaceFailure : (Throwable) -> Unit {
  override operator fun invoke(it: Throwable) {
  }
}
