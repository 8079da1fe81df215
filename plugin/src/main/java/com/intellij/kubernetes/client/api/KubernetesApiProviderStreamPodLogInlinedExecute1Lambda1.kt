/*
 * Zero-argument function that passes Unit to the wrapped callback, letting a Function0 caller
 * drive a Function1 callback.
 */
package com.intellij.kubernetes.client.api

import kotlin.jvm.internal.Lambda

internal class KubernetesApiProviderStreamPodLogInlinedExecute1Lambda1(private val onSuccessExecution: Function1<Unit, Unit>) : Lambda<Unit>(0), Function0<Unit> {
  override fun invoke() {
    onSuccessExecution(Unit)
  }

}
