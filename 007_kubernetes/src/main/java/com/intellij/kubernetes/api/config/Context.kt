/*
 * Models one kubeconfig context: the URL of its config file, its name and namespace, and raw maps
 * for the context, cluster, user and preferences. A blank URL is rejected at construction. A
 * mutable current namespace starts at the declared one and may change, so key holds the declared
 * namespace and currentKey holds the current one. Ordering and equality both go through
 * contextComparator, while hashing uses only name and URL.
 */
package com.intellij.kubernetes.api.config

import com.intellij.kubernetes.api.serialize.KubernetesContextSerializer
import com.intellij.kubernetes.api.toPath
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import kotlinx.serialization.Serializable
import java.util.Objects

@Serializable(with = KubernetesContextSerializer::class)
class Context(val kubeConfigUrl: String,
              val namespace: String,
              val name: String,
              val contextValue: Map<String, Any?>,
              val cluster: Map<String, Any?>,
              val user: Map<String, Any?>,
              val preferences: Map<String, Any?>?) : Comparable<Context> {

  /**
   * Starts equal to namespace on every new instance, so copy must pass it on explicitly to keep a
   * changed value.
   */
  var currentNamespace: String = namespace
    set

  init {
    if (kubeConfigUrl.isBlank() == true) {
      throw IllegalArgumentException("Illegal kubeconfig url in: $this")
    }
  }

  // returns the original namespace as is, no fallback to a default one is applied
  val originalNamespaceOrDefault
    get() = this.namespace

  val clusterPath: String?
    get() {
      // Reads "server" from a nested "cluster" map first. If that value is missing or not a map,
      // it falls back to a "server" entry at the top level of cluster, and is null when neither
      // gives a non-blank string.
      return cluster["cluster"]?.let { it as? Map<*, *> }
               ?.getAsNonBlankStringSafely("server")
               ?.let { server -> toPath(server) }
             ?: cluster
               .getAsNonBlankStringSafely("server")
               ?.let { server -> toPath(server) }
    }

  /**
   * Looked up again on each access, and null when no virtual file matches the URL.
   */
  val kubeConfigFile: VirtualFile?
    get() = VirtualFileManager.getInstance().findFileByUrl(kubeConfigUrl)


  override fun compareTo(other: Context): Int {
    return contextComparator.compare(this, other)
  }

  override fun equals(other: Any?): Boolean {
    // Any value that is not a Context gives false.
    return (other as? Context)?.let { it.compareTo(this) == 0 } ?: false
  }

  override fun hashCode(): Int {
    return Objects.hash(name, kubeConfigUrl)
  }

  override fun toString(): String {
    return "Context(name=$name, kubeConfigUrl=$kubeConfigUrl, namespace=$namespace)"
  }

  val key: ContextKey
    get() = ContextKey(name, kubeConfigUrl, namespace)

  val currentKey: ContextKey
    get() = ContextKey(name, kubeConfigUrl, currentNamespace)

  fun copy(
    kubeConfigUrl: String = this.kubeConfigUrl,
    namespace: String = this.namespace,
    name: String = this.name,
    contextValue: Map<String, Any?> = this.contextValue,
    cluster: Map<String, Any?> = this.cluster,
    user: Map<String, Any?> = this.user,
    preferences: Map<String, Any?>? = this.preferences,
    currentNamespace: String = this.currentNamespace
  ): Context {
    // The constructor resets currentNamespace to namespace, so the requested value is applied
    // afterwards in apply.
    return Context(kubeConfigUrl, namespace, name, contextValue, cluster, user, preferences).apply { this.currentNamespace = currentNamespace }
  }
}
