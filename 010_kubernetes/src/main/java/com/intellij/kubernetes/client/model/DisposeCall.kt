/*
 * Wraps a call in a no-argument function that disposes it through Disposer.
 */
package com.intellij.kubernetes.client.model

import com.intellij.openapi.util.Disposer

private class DisposeCall(private val call: KubernetesApiModel.Call) : () -> Unit {
  override fun invoke() {
    Disposer.dispose(call)
  }

}
