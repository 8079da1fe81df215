/*
 * Failure callback object that takes a throwable and silently discards it.
 */
package com.intellij.kubernetes.client.model

private object ReadDeploymentFailure : (Throwable) -> Unit {
  override operator fun invoke(it: Throwable) {
  }
}
