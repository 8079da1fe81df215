/*
 * A shared failure callback that accepts any throwable and does nothing.
 */
package com.intellij.kubernetes.client.model

private object ReadClusterRoleFailure : (Throwable) -> Unit {
  override operator fun invoke(it: Throwable) {
  }
}
