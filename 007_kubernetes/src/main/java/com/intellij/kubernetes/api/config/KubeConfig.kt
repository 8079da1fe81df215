/*
 * Wraps one client-library kubeconfig together with its file URL. It exposes the raw context,
 * cluster and user lists and a current-context name that can be changed. Context lookups walk
 * untyped maps: find the context entry by name, read its "context" map, then match the cluster and
 * user entries by name.
 */
package com.intellij.kubernetes.api.config

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
class KubeConfig(val fileUrl: String, kubeConfig: io.kubernetes.client.util.KubeConfig) {

  val contexts: ArrayList<Any> = kubeConfig.contexts
  val clusters: ArrayList<Any> = kubeConfig.clusters
  val users: ArrayList<Any>? = kubeConfig.users
  val preferences: Any? = kubeConfig.preferences

  /**
   * Only setContext changes this, and it changes nothing but this field.
   */
  var currentContext: String? = kubeConfig.currentContext
    private set

  fun setContext(context: String?) {
    currentContext = context
  }

  private fun <T> Map<String, Any>?.getSafely(key: String): T? {
    if (this == null) return null
    @Suppress("UNCHECKED_CAST")
    return this[key] as? T
  }

  /**
   * Works on untyped list entries and returns null unless the receiver is a Map whose value fits
   * T.
   */
  private fun <T> Any?.getSafely(key: String): T? {
    if (this == null) return null
    val map = this as? Map<*, *> ?: return null
    @Suppress("UNCHECKED_CAST")
    return map[key] as? T
  }

  fun getContextByName(name: String): Context? {
    val context = contexts.find { ctx ->
      (ctx as? Map<*, *>)?.get("name") == name
    } as? Map<String, Any> ?: return null
    val contextData = context.getSafely<Map<String, Any>>("context")

    // A context without a cluster string, or with an unknown cluster, yields null; an absent or
    // unmatched user yields an empty map.
    val clusterName = contextData.getSafely<String>("cluster") ?: return null
    val cluster = clusters.find { cl ->
      (cl as? Map<*, *>)?.get("name") == clusterName
    } as? Map<String, Any> ?: return null

    val userName = contextData.getSafely<String>("user")
    val user = userName?.let { un ->
      users?.find { u -> u.getSafely<String>("name") == un } as? Map<String, Any> ?: emptyMap()
    } ?: emptyMap()

    // A context such as {cluster: c1} with no namespace resolves to "default".
    val namespace = contextData.getSafely<String>("namespace") ?: "default"

    return Context(
      configFileUrl = fileUrl,
      namespace = namespace,
      name = name,
      yamlContext = context,
      yamlCluster = cluster,
      yamlUser = user,
      preferences = preferences as? Map<String, Any?>
    )
  }

  /**
   * Null when no current context is set or its name matches no entry.
   */
  fun getCurrentContextValue(): Context? = currentContext?.let { getContextByName(it) }

  fun contextKeys(): List<ContextKey> {
    // Entries without a string "name" are skipped, and namespaces default as in getContextByName.
    return contexts.mapNotNull { ctx ->
      val name = ctx.getSafely<String>("name") ?: return@mapNotNull null
      val contextData = ctx.getSafely<Map<String, Any>>("context")
      val namespace = contextData.getSafely<String>("namespace") ?: "default"
      ContextKey(name, fileUrl, namespace)
    }
  }
}
