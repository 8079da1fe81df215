/*
 * Forwards any result, null included, unchanged to the call's onSuccessComputation.
 */
package com.intellij.kubernetes.client.model

private class CallSuccessHandler(
  private val call: KubernetesApiModel.Call
  ): (Any?) -> Unit {

  override fun invoke(result: Any?) {
    call.onSuccessComputation(result)
  }

}
