/*
 * Reads a kubeconfig YAML stream into a ContextsConfiguration. The parsed root is walked through
 * lenient helpers that turn missing or mistyped nodes into null, empty maps or empty lists instead
 * of failing. Clusters are read first, mapping each cluster name to the path part of its server
 * URL. Each context is then built with its namespace and the path of the cluster it names, and the
 * current-context name is read last. The internal overload wraps parse failures with the
 * kubeconfig path and checks that the current context exists.
 */
package com.intellij.kubernetes.api

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.options.advanced.AdvancedSettings
import org.jetbrains.annotations.VisibleForTesting
import org.yaml.snakeyaml.LoaderOptions
import org.yaml.snakeyaml.Yaml
import org.yaml.snakeyaml.constructor.SafeConstructor
import java.io.InputStream
import java.net.URL
import java.util.concurrent.CancellationException

private val LOG = Logger.getInstance(KubernetesApiProvider::class.java)

internal fun parseKubeConfiguration(inputStream: InputStream, kubeConfigPath: String): ContextsConfiguration {
  val configuration = try {
    parseKubeConfiguration(inputStream)
  }
  catch (ce: CancellationException) {
    throw ce
  }
  catch (t: Throwable) {
    throw KubernetesKubeConfigParsingException(kubeConfigPath, t)
  }

  val (contexts, currentContextName) = configuration
  // A current context missing from a non-empty context map is an error; with no contexts or no
  // current-context entry, the configuration is returned as is.
  if (currentContextName != null && contexts.isNotEmpty() && !contexts.containsKey(currentContextName)) {
    throw KubernetesContextNotFoundException(kubeConfigPath, configuration)
  }
  return configuration
}

@VisibleForTesting
fun parseKubeConfiguration(inputStream: InputStream): ContextsConfiguration {
  var loaderOptions = LoaderOptions()
  // The setting is multiplied by 1024 * 1024, so a value of 2 gives a code point limit of 2097152.
  loaderOptions.codePointLimit = AdvancedSettings.getInt("kubernetes.config.maxFileSizeMb") * 1024 * 1024
  // SafeConstructor builds only plain maps, lists and scalar values, not custom Java objects named
  // by tags.
  val loader = SafeConstructor(loaderOptions)
  val yaml = Yaml(loader)

  // A root that is not a map is logged and treated as empty, giving no contexts and no current
  // context.
  val configuration = asMapSafely(yaml.load(inputStream))

  val clusterPaths = mutableMapOf<String, String>()
  for (clusterNode in getAsListSafely(configuration, "clusters")) {
    val clusterMap = asMapSafely(clusterNode)
    val clusterName = getAsNonBlankStringSafely(clusterMap, "name")
                      ?: continue
    val clusterDefinition = getAsMapSafely(clusterMap, "cluster")
    val clusterServer = getAsNonBlankStringSafely(clusterDefinition, "server")
                        ?: continue

    val clusterPath = try {
      URL(clusterServer).path.takeUnless { it.isBlank() }
    }
    catch (t: Throwable) {
      LOG.warnWithDebug("Unable to parse URL of cluster server: '$clusterServer'", t)
      null
    } ?: continue

    // A later cluster with the same name overwrites the earlier path.
    clusterPaths[clusterName] = clusterPath
  }

  val existingContexts = mutableMapOf<String, Context>()
  // Every named context is kept even without cluster or namespace; its path stays null when the
  // cluster is unknown or has no entry, and duplicate names keep the last one.
  for (configurationContextNode in getAsListSafely(configuration, "contexts")) {
    val configurationContextMap = asMapSafely(configurationContextNode)
    val contextName = getAsNonBlankStringSafely(configurationContextMap, "name")
                      ?: continue
    val contextDefinition = getAsMapSafely(configurationContextMap, "context")
    val contextCluster = getAsNonBlankStringSafely(contextDefinition, "cluster")
    val namespace = getAsNonBlankStringSafely(contextDefinition, "namespace")
    val clusterPath = contextCluster?.let { clusterPaths[it] }

    existingContexts[contextName] = Context(name = contextName, namespace = namespace, path = clusterPath)
  }

  // A blank or non-string value becomes null, which skips the existence check in the overload
  // above.
  val currentContext = getAsNonBlankStringSafely(configuration, "current-context")
  return ContextsConfiguration(existingContexts, currentContext)
}

private fun getAsNonBlankStringSafely(map: Map<*, *>, key: String): String? {
  return asNonBlankStringSafely(map[key])
}

private fun getAsMapSafely(map: Map<*, *>, key: String): Map<*, *> {
  return asMapSafely(map[key])
}

private fun getAsListSafely(map: Map<*, *>, key: String): List<*> {
  return asListSafely(map[key])
}

private fun asNonBlankStringSafely(yamlNode: Any?): String? {
  return asStringSafely(yamlNode)?.takeUnless { it.isBlank() }
}

/**
 * Non-string scalars such as numbers or booleans are logged and yield null rather than their text,
 * so a namespace written as 123 is dropped.
 */
private fun asStringSafely(yamlNode: Any?): String? {
  return when {
    yamlNode == null -> null
    yamlNode is String -> yamlNode
    else -> LOG.warn("Unable to parse kubeconfig node. Expected: ${String::class.java}, Actual: ${yamlNode.javaClass} \n\t$yamlNode")
      .let { null }
  }
}

private fun asMapSafely(yamlNode: Any?): Map<*, *> {
  return when {
    yamlNode == null -> emptyMap<Any, Any?>()
    yamlNode is Map<*, *> -> yamlNode
    else -> LOG.warn("Unable to parse kubeconfig node. Expected: ${Map::class.java}, Actual: ${yamlNode.javaClass} \n\t$yamlNode")
      .let { emptyMap<Any, Any?>() }
  }
}

private fun asListSafely(yamlNode: Any?): List<*> {
  return when {
    yamlNode == null -> emptyList<Any>()
    yamlNode is List<*> -> yamlNode
    else -> LOG.warn("Unable to parse kubeconfig node. Expected: ${List::class.java}, Actual: ${yamlNode.javaClass} \n\t$yamlNode")
      .let { emptyList<Any>() }
  }
}

/**
 * Returns the node when it is a T, otherwise the value from typeConstructor, logging a warning
 * only on a type mismatch.
 */
private inline fun <reified T : Any> asTypeSafely(yamlNode: Any?, typeConstructor: () -> T): T {
  return when {
    yamlNode == null -> typeConstructor()
    yamlNode is T -> yamlNode
    else -> LOG.warn("Unable to parse kubeconfig node. Expected: ${T::class.java}, Actual: ${yamlNode.javaClass} \n\t$yamlNode")
      .let { typeConstructor() }
  }
}
