/*
 * Holds a provider, a resource name and a namespace. Called with a provider state plus failure and
 * success callbacks, it reports the state's error or starts a namespaced list.
 */
package com.intellij.kubernetes.client.api

import kotlin.jvm.internal.Lambda

class KubernetesApiProviderListNamespacedInlinedExecute4(private val provider: KubernetesApiProvider, private val resources: String, private val namespace: String) : Lambda<Function0<Unit>>(3), Function3<KubernetesApiProvider.State, Function1<Throwable, Unit>, Function1<Any, Unit>, Function0<Unit>> {
  override fun invoke(actualState: KubernetesApiProvider.State, onFailureComputation: Function1<Throwable, Unit>, onSuccessComputation: Function1<Any, Unit>): Function0<Unit> {
    // a failed provider state is reported right away and nothing is run
    val throwable = actualState.throwable
    if (throwable != null) {
      onFailureComputation(throwable)
      return {}
    }
    // The provider's configuration path and Any as the type go to the executor, whose returned
    // function is handed back to the caller as is.
    return provider.executor.listNamespaced(provider.configurationPath, resources, namespace, Any::class.java, onFailureComputation, onSuccessComputation)
  }
}
