/*
 * Adapts a throwable callback by forwarding each failure to the call's onFailureComputation.
 */
package com.intellij.kubernetes.client.model

private class CallFailureHandler(
  private val call: KubernetesApiModel.Call
  ): (Throwable) -> Unit {

  override fun invoke(failure: Throwable) {
    call.onFailureComputation(failure)
  }

}
