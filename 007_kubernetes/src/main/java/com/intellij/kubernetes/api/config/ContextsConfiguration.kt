/*
 * Holds the selected context key and the parsed kubeconfigs, keyed by file URL. getContext turns a
 * key into a Context in steps: it looks up the file, finds the named context entry, reads its
 * "context" map, then matches the cluster and user entries by name in the raw YAML lists. equals
 * compares the configs for each URL with areKubeConfigsEqual. hashCode uses only the current key
 * and the URL set, so equal instances always hash the same. Two string forms exist, and only one
 * of them prints whole configs.
 */
package com.intellij.kubernetes.api.config

import com.intellij.kubernetes.api.serialize.KubernetesContextsConfigurationSerializer
import kotlinx.serialization.Serializable
import org.jetbrains.annotations.ApiStatus

@Serializable(with = KubernetesContextsConfigurationSerializer::class)
@ApiStatus.Internal
data class ContextsConfiguration(
  val currentContextKey: ContextKey?,
  val kubeConfigs: Map<String /*=configFileUrl*/, KubeConfig>
) {
  /**
   * Null when no context is selected.
   */
  val currentContextName get() = currentContextKey?.name

  companion object {
    val EMPTY = ContextsConfiguration(null, emptyMap())
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as ContextsConfiguration

    if (currentContextKey != other.currentContextKey) return false
    // Equal sizes plus a lookup for every URL mean the two key sets match exactly.
    if (kubeConfigs.size != other.kubeConfigs.size) return false
    kubeConfigs.forEach { (url, config) ->
      val otherConfig = other.kubeConfigs[url] ?: return false
      if (!areKubeConfigsEqual(config, otherConfig)) return false
    }
    return true
  }

  override fun hashCode(): Int {
    var result = currentContextKey?.hashCode() ?: 0
    // Config contents are left out of the hash; this stays consistent with equals because equal
    // instances have equal current keys and URL sets.
    result = 31 * result + kubeConfigs.keys.hashCode()
    return result
  }

  fun getContext(key: ContextKey): Context? {
    // Returns null if the file, the named context, its "context" map, its cluster string or the
    // matching cluster is missing; a missing user gives an empty map instead.
    val kubeConfig = kubeConfigs[key.configFileUrl] ?: return null
    val yamlContext = kubeConfig.contexts.find { ctx ->
      (ctx as? Map<String, Any?>)?.get("name") == key.name
    } as? Map<String, Any?> ?: return null
    val contextData = yamlContext["context"] as? Map<String, Any?> ?: return null
    val clusterName = contextData["cluster"] as? String ?: return null
    val userName = contextData["user"] as? String
    val yamlCluster = kubeConfig.clusters.find { cluster ->
      (cluster as? Map<String, Any?>)?.get("name") == clusterName
    } as? Map<String, Any?> ?: return null
    val yamlUser = (kubeConfig.users?.find { user ->
      (user as? Map<String, Any?>)?.get("name") == userName
    } as? Map<String, Any?>) ?: emptyMap()
    return Context(
      configFileUrl = key.configFileUrl,
      namespace = key.namespace,
      name = key.name,
      yamlContext = yamlContext,
      yamlCluster = yamlCluster,
      yamlUser = yamlUser,
      preferences = kubeConfig.preferences as? Map<String, Any?>
    )
  }

  /**
   * Prints contexts and cluster names only, e.g. clusterNames=[prod]; users, preferences and other
   * cluster fields are left out.
   */
  fun toStringWithoutSensitiveData(): String {
    val safeKubeConfigs = kubeConfigs.mapValues { (_, kubeConfig) ->
      val clustersOnly = kubeConfig.clusters.map { (it as? Map<String, Any?>)?.get("name") }
      "KubeConfig(contexts=${kubeConfig.contexts}, clusterNames=${clustersOnly})"
    }
    return "ContextsConfiguration(currentContextKey=$currentContextKey, kubeConfigs=$safeKubeConfigs)"
  }

  override fun toString(): String {
    return "ContextsConfiguration(currentContextKey=$currentContextKey, kubeConfigs=$kubeConfigs)"
  }
}
