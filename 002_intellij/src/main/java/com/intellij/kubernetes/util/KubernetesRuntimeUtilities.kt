/*
 * Shared runtime helpers for logging failures, writing equals and toString, and starting IO-bound
 * request coroutines.
 */
package com.intellij.kubernetes.util

import com.intellij.openapi.diagnostic.Logger
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Uses the class name when the message is null.
 */
inline val Throwable.messageOrClass: String
  get() = message ?: javaClass.name

fun Logger.logOrWarnWithDebug(throwable: Throwable) {
  val message = throwable.messageOrClass
  // Errors, ClassCastException and NullPointerException are logged at error level, and everything
  // else is logged as a warning.
  when (throwable) {
    is Error,
    is ClassCastException,
    is NullPointerException -> error("Unable to perform operation $message", throwable)
    else -> warnWithDebug("Unable to perform operation $message", throwable)
  }
}

/**
 * The runtime classes must match exactly, so a subclass instance never equals its parent.
 */
inline fun <reified T : Any> T.equals(other: Any?, checkEquals: (T, T) -> Boolean) =
  this === other || this::class == other?.let { it::class } && checkEquals(this, other as T)

fun Any.toString(vararg fields: Pair<String, Any?>) =
  StringBuilder().append("class ${javaClass.simpleName} {\n")
    .also { builder -> fields.forEach { (name, value) -> builder.append("    $name: ${value.toString().replace("\n", "\n    ")}\n") } }
    .append("}")
    .toString()

inline fun Boolean.thenDo(block: () -> Unit): Boolean {
  if (this) {
    block()
  }
  // Returns the receiver so calls can be chained.
  return this
}

fun kubernetesCoroutineScope(coroutineName: String) =
  CoroutineScope(Dispatchers.IO + CoroutineName("Kubernetes request: $coroutineName"))
