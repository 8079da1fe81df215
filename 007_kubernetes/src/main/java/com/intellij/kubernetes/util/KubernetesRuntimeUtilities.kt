package com.intellij.kubernetes.util

import com.intellij.openapi.diagnostic.Logger
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

inline val Throwable.messageOrClass: String
  get() = message ?: this.javaClass.name

fun Logger.logOrWarnWithDebug(throwable: Throwable) {
  // Errors and the two listed runtime exceptions are logged as errors; anything else only warns.
  when (throwable) {
    is Error, is ClassCastException, is NullPointerException -> ::error
    else -> {
      // The explicit type picks the two-argument warnWithDebug overload.
      val loggingFunction: (String?, Throwable) -> Unit = ::warnWithDebug
      loggingFunction
    }
  }.invoke("Unable to perform operation ${throwable.messageOrClass}", throwable)
}

/**
 * generic equals method. override checkEquals to check for equality
 */
inline fun <reified T: Any> T.equals(other: Any?, checkEquals: (T, T) -> Boolean) = when  {
  this === other -> true
  // A null other gives a null class and so false; subclasses never equal the base class.
  javaClass != other?.javaClass -> false
  else -> checkEquals(this, other as T)
}

/**
 * generic toString method. It uses the data class style (class name + fields/members) but with a simpler format.
 * the difference is that string fields are not quoted
 */
fun <T : Any> T.toString(vararg fields: Pair<String, Any?>) =
  buildString {
    appendLine("class ${javaClass.simpleName} {")
    for (field in fields) {
      val toStringValue = field.second.toString()
      // Multi-line values are indented to stay inside the braces, e.g. "a\nb" prints as "a" then "
      // b".
      val value = toStringValue.replace("\n", "\n    ")
      appendLine("    ${field.first}: $value")
    }
    append("}")
  }

/**
 * Returns the receiver unchanged, so calls can be chained.
 */
inline fun Boolean.thenDo(block: () -> Unit) = also { if (it) block() }

fun kubernetesCoroutineScope(coroutineName: String) =
  CoroutineScope(Dispatchers.IO + CoroutineName("Kubernetes request: $coroutineName"))
