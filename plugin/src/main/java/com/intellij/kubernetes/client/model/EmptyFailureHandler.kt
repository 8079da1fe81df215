/*
 * A shared failure callback that receives a throwable and ignores it.
 */
package com.intellij.kubernetes.client.model

private object EmptyFailureHandler : (Throwable) -> Unit {
  override operator fun invoke(it: Throwable) {
  }
}
