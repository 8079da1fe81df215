/*
 * One-argument function that ignores its Unit input and runs the wrapped onSuccess callback.
 */
package com.intellij.kubernetes.client.api

import kotlin.jvm.internal.Lambda

internal class KubernetesApiProviderStreamPodLog1(private val onSuccess: Function0<Unit>) : Lambda<Unit>(1), Function1<Unit, Unit> {
  override fun invoke(it: Unit) {
    onSuccess()
  }

}
