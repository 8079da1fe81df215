/*
 * Singleton throwable callback whose invocation has no effect on any state.
 */
package com.intellij.kubernetes.client.model

private object ReadCronJobFailure : (Throwable) -> Unit {
  override operator fun invoke(it: Throwable) {
  }
}
