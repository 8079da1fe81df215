package com.intellij.kubernetes.api

import kotlinx.serialization.Serializable
import org.jetbrains.annotations.VisibleForTesting

/**
 * Equality and hashing cover only the constructor properties, so two contexts with different
 * current namespaces still compare equal.
 */
@Serializable
data class Context(val name: String, @field:VisibleForTesting val originalNamespace: String? = null, val clusterPath: String? = null) : Comparable<Context> {

  // deserialization keeps a stored value; otherwise this starts from the original namespace
  @Volatile
  var currentNamespace: String? = originalNamespaceOrDefault

  val originalNamespaceOrDefault: String get() = originalNamespace ?: "default"

  /**
   * Ordering is by name alone, which sorts contexts alphabetically.
   */
  override fun compareTo(other: Context): Int = name.compareTo(other.name)
}
