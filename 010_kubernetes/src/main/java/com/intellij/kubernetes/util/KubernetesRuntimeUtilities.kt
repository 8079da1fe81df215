package com.intellij.kubernetes.util

/**
 * Falls back to the class name when a throwable carries no message.
 */
val Throwable.messageOrClass: String
  get() = message ?: javaClass.name

// Chains computeThen after this computation; the result of the combined computation cancels whichever step is running
fun <T, R> (((Throwable) -> Unit, (T) -> Unit) -> () -> Unit).then(
  computeThen: (T, (Throwable) -> Unit, (R) -> Unit) -> () -> Unit
) : ((Throwable) -> Unit, (R) -> Unit) -> () -> Unit = { onFailure, onSuccess ->
  val call = KubernetesCompositeCall<T, R>(onFailure, onSuccess)
  call.execute(this, computeThen)
  call::cancel
}
