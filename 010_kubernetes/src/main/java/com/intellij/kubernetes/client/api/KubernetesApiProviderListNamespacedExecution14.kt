/*
 * Holds a provider, a resource string and a namespace and exposes them as a three-argument
 * function. On each call it checks the given state for a throwable and either reports it or
 * delegates a namespaced listing to the provider's executor.
 */
package com.intellij.kubernetes.client.api

import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function3
import kotlin.jvm.internal.Lambda

class KubernetesApiProviderListNamespacedExecution14(
  private val provider: KubernetesApiProvider,
  private val resources: String,
  private val namespace: String
) : Lambda<Function0<*>>(3),
    Function3<KubernetesApiProvider.State, Function1<Throwable, Unit>, Function1<Any?, Unit>, Function0<*>> {

  // Reports a stored failure right away, otherwise lists the namespaced resources through kubectl.
  override fun invoke(
    actualState: KubernetesApiProvider.State,
    onFailureComputation: Function1<Throwable, Unit>,
    onSuccessComputation: Function1<Any?, Unit>
  ): Function0<*> {
    val throwable = actualState.throwable
    return if (throwable != null) {
      onFailureComputation.invoke(throwable)
      Function0<Unit> { }
    }
    else {
      // Whatever the executor returns is handed back as is, and this class neither inspects nor
      // wraps it.
      provider.executor.listNamespaced(provider.configurationPath, resources, namespace, Any::class.java, onFailureComputation, onSuccessComputation)
    }
  }
}
