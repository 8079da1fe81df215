/*
 * Reads kubeconfig YAML files into ContextsConfiguration objects and merges chosen contexts into
 * the default kubeconfig file. readConfiguration parses each file through
 * parseAndValidateKubeConfiguration, records failures per file instead of stopping, and folds the
 * results into one KubeConfigEx and one context map. mergeKubeConfigFile first makes sure the
 * default file exists and has content. Then, inside a constrained read-and-write action, it loads
 * the file, appends cluster, context and user nodes through updateConfiguration, merges
 * preferences and fills a missing current-context. It re-parses the merged map with
 * parseKubeConfiguration and writes the YAML only if that succeeds. CancellationException is
 * rethrown wherever exceptions are caught, so coroutine cancellation is not reported as a parse
 * error.
 */
package com.intellij.kubernetes.api

import com.intellij.kubernetes.api.settings.KubeConfigPathProvider
import com.intellij.kubernetes.splitApi.KubernetesApiProviderProxy
import com.intellij.openapi.application.ReadConstraint
import com.intellij.openapi.application.constrainedReadAction
import com.intellij.openapi.application.constrainedReadAndWriteAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.readText
import com.intellij.util.asSafely
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import com.intellij.util.concurrency.annotations.RequiresReadLock
import fleet.util.logging.logger
import io.kubernetes.client.util.KubeConfig
import java.io.File
import java.io.OutputStreamWriter
import java.util.EnumMap
import java.util.concurrent.CancellationException
import org.jetbrains.annotations.ApiStatus

private val LOG = logger<ContextsConfiguration>()

@ApiStatus.Internal
fun readConfiguration(kubeConfigFiles: Set<VirtualFile>): Pair<ContextsConfiguration, List<Exception>> {
  val exceptions = ArrayList<Exception>()
  // A file that fails to parse yields null, so mapNotNull drops it and its exception is kept; the
  // remaining files still contribute.
  val kubeConfigs = kubeConfigFiles.mapNotNull {
    try {
      parseAndValidateKubeConfiguration(it)
    } catch (e: Exception) {
      if (e is CancellationException) throw e
      exceptions.add(e)
      null
    }
  }
  // The fold starts from an empty KubeConfigEx, so an empty input set returns that empty config.
  // The cast throws ClassCastException if plus does not return a KubeConfigEx.
  val globalConfig = kubeConfigs.map { it.kubeConfig }.fold(KubeConfigEx(), KubeConfig::plus) as KubeConfigEx

  // warn about intersection of context names
  kubeConfigs.map { it.contexts.keys.toList() }.flatten()
    .groupBy { it }.filter { it.value.size > 1 }
    .forEach { (key, values) ->
      LOG.error(KubernetesConflictingContextEntitiesFoundException(
        kubeConfigUrl1 = values.first().configFileUrl!!, kubeConfigUrl2 = values.last().configFileUrl!!,
        entityName = key.name, entityType = KubeConfigEntity.Contexts.singularKey))
    }

  // Map plus lets a later map overwrite an earlier one on an equal ContextKey.
  val allContexts = kubeConfigs.map { it.contexts }.fold(mapOf<ContextKey, Context>()) { acc, contexts -> acc + contexts }
  return ContextsConfiguration(allContexts, globalConfig) to exceptions
}

@RequiresBackgroundThread
private fun parseKubeConfiguration(configuration: Map<*, *>, kubeConfigUrl: String): ContextsConfiguration {
  val clustersList = configuration.getAsListSafely(KubeConfigEntity.Clusters)
  val contextsList = configuration.getAsListSafely(KubeConfigEntity.Contexts)
  val usersList = configuration.getAsListSafely(KubeConfigEntity.Users)

  val clusterServers = linkedMapOf<String, String>()
  for (clusterNode in clustersList) {
    val clusterMap = clusterNode.asMapSafely()
    // Cluster nodes without a non-blank name or server, or whose server toPath rejects, are
    // skipped instead of failing.
    val clusterName = clusterMap.getAsNonBlankStringSafely("name") ?: continue
    val clusterDefinition = clusterMap.getAsMapSafely(KubeConfigEntity.Clusters)
    val clusterServer = clusterDefinition.getAsNonBlankStringSafely("server") ?: continue
    val s = toPath(clusterServer) ?: continue
    clusterServers[clusterName] = s
  }

  val kind = configuration.getAsNonBlankStringSafely("kind")
  // A missing kind gives null, so it is rejected like any value other than exactly "Config".
  if (kind != "Config") {
    throw KubernetesIllegalKindException(kind, kubeConfigUrl)
  }

  val clusterDefinitions = configuration.associateByName(KubeConfigEntity.Clusters)
  val contextDefinitions = configuration.associateByName(KubeConfigEntity.Contexts)
  val userDefinitions = configuration.associateByName(KubeConfigEntity.Users)

  // Cluster and user references are resolved by name; a dangling or missing reference leaves a
  // null definition rather than throwing.
  val existingContexts = contextDefinitions.map { (contextName, contextDefinition) ->
    val clusterName = contextDefinition.getAsNonBlankStringSafely(KubeConfigEntity.Clusters.singularKey)
    val clusterDefinition = clusterName?.let { clusterDefinitions[it] }
    val userName = contextDefinition.getAsNonBlankStringSafely(KubeConfigEntity.Users.singularKey)
    val userDefinition = userName?.let { userDefinitions[userName] }
    val definitions = mapOf(KubeConfigEntity.Clusters to clusterDefinition,
                            KubeConfigEntity.Contexts to contextDefinition,
                            KubeConfigEntity.Users to userDefinition)
    // The key pairs the context name with the file URL, so same-named contexts from different
    // files get distinct keys.
    ContextKey(contextName, kubeConfigUrl) to Context(contextName, kubeConfigUrl, EnumMap(definitions))
  }.toMap()

  val currentContextName = configuration.getAsNonBlankStringSafely("current-context")
  // the current context has to be one of the contexts defined in the config
  val contextNames = existingContexts.keys.map { it.name }.toSet()
  // Example: current-context "dev" with contexts {"prod"} throws, while an absent current-context
  // is accepted.
  if (currentContextName != null && contextNames.none { it == currentContextName }) {
    throw KubernetesContextNotFoundException(currentContextName, contextNames, kubeConfigUrl)
  }
  val kubeConfig = KubeConfigEx(contextsList, clustersList, usersList).apply {
    context = currentContextName
    preferences = configuration["preferences"]
    file = File(kubeConfigUrl)
  }
  return ContextsConfiguration(existingContexts, kubeConfig)

}

@ApiStatus.Internal
suspend fun mergeKubeConfigFile(project: Project, contexts: Collection<Context>, kubeConfig: KubeConfig): Collection<Context> {
  // An existing but empty default file is filled with the default config; a missing one is
  // created, and failing to create it raises an error.
  val kubeConfigFile: VirtualFile = VirtualFileManager.getInstance().findFileByNioPath(KubeConfigPathProvider.getDefaultKubeConfigFilePath())
    ?.let {
      if (it.readText().isEmpty()) {
        fillEmptyConfigFileByDefaultConfig(it, KubernetesApiProviderProxy)
      } else {
        it
      }
    }
    ?: run {
      val emptyConfig = createEmptyConfig(KubeConfigPathProvider.getDefaultKubeConfigFilePath())
      emptyConfig ?: error("Cannot create default kubeconfig file")
    }

  // Documents are committed first so the file text read here matches what the editor holds.
  return constrainedReadAndWriteAction(ReadConstraint.withDocumentsCommitted(project)) {
    val yaml = createYaml()
    val configuration = loadConfiguration(kubeConfigFile, yaml).toMutableMap()
    // Each entity kind appends its nodes to the lists read from configuration, in enum entry
    // order.
    KubeConfigEntity.entries.forEach { updateConfiguration(configuration, contexts, kubeConfigFile, it) }

    val preferences = configuration["preferences"].asMapSafely()
    (kubeConfig.preferences as? Map<*, *>)?.let { prefs ->
      val conflicts = prefs.filter { (key, value) -> preferences.getOrDefault(key, value) != value }
      if (conflicts.isNotEmpty()) {
        throw KubernetesConflictingContextEntitiesFoundException(entityName = conflicts.keys.joinToString(),
                                                                 kubeConfigUrl1 = kubeConfigFile.url,
                                                                 kubeConfigUrl2 = kubeConfig.contexts.first().toString(),
                                                                 entityType = "preferences")
      }

      // Entries with a null key or value are dropped before copying.
      preferences.putAll(prefs.filter { (k, v) -> k != null && v != null })
    }

    // set current context if not present
    if (configuration["current-context"].asSafely<CharSequence>().isNullOrEmpty()) {
      // When current-context is null or empty, the name of the first context node that has one is
      // used; with no such node it stays unset.
      configuration.getAsListSafely(KubeConfigEntity.Contexts).asSequence()
        .mapNotNull { (it as? Map<*, *>)?.get("name") }.firstOrNull()
        ?.let {
          configuration["current-context"] = it
        }
    }
    // validate the merged configuration before it is written
    val contextsConfiguration = parseKubeConfiguration(configuration, kubeConfigFile.url)
    // Validation has already passed, so an invalid merge throws before anything is written. The
    // returned contexts cover everything in the merged file, not only the newly added ones.
    writeAction {
      kubeConfigFile.getOutputStream(this).use { stream ->
        OutputStreamWriter(stream, Charsets.UTF_8).buffered().use { writer ->
          yaml.dump(configuration, writer)
        }
      }
      contextsConfiguration.contexts.values
    }
  }
}

@ApiStatus.Internal
suspend fun checkConfiguration(file: VirtualFile, project: Project): ContextsConfiguration {
  return constrainedReadAction(ReadConstraint.withDocumentsCommitted(project)) {
    // A read action is needed because parseAndValidateKubeConfiguration requires the read lock.
    parseAndValidateKubeConfiguration(file)
  }
}

@RequiresReadLock
@RequiresBackgroundThread
private fun parseAndValidateKubeConfiguration(kubeConfigFile: VirtualFile): ContextsConfiguration {
  try {
    val map = loadConfiguration(kubeConfigFile)
    return parseKubeConfiguration(map, kubeConfigFile.url)
  }
  catch (e: Exception) {
    if (e is CancellationException) { // it should be thrown up to kotlin dispatchers
      throw e
    }
    // Validation exceptions keep their type for callers; every other failure is wrapped together
    // with the file URL.
    when (e) {
      is KubernetesContextNotFoundException, is KubernetesIllegalKindException, is KubernetesContextsNameResolvingException -> throw e
      else -> throw KubernetesKubeConfigParsingException(kubeConfigFile.url, e)
    }
  }
}

/**
 * Appends one node of the given entity kind for each context, unless a node with the same name
 * already exists.
 */
private fun updateConfiguration(configuration: MutableMap<Any, Any>,
                                contexts: Collection<Context>,
                                kubeConfigFile: VirtualFile,
                                entity: KubeConfigEntity) {
  val entityDefinitions = configuration.associateByName(entity)
  val entityNodes = configuration.getAsListSafely(entity)
  contexts.forEach { context ->
    val entityNodeName = when (entity) {
      KubeConfigEntity.Clusters -> context.definitions[KubeConfigEntity.Contexts]?.getAsNonBlankStringSafely("cluster")
      KubeConfigEntity.Contexts -> context.name
      KubeConfigEntity.Users -> context.definitions[KubeConfigEntity.Contexts]?.getAsNonBlankStringSafely("user")
    } ?: throw KubernetesContextsNameResolvingException(context.name, kubeConfigFile.url, context.kubeConfigUrl, entity)
    // A missing or null definition becomes an empty map, so the node is still written.
    val newEntityDefinitions = (context.definitions.getOrDefault(entity, emptyMap()) ?: emptyMap()).toMutableMap()
    entityDefinitions[entityNodeName]?.let {
      // An existing cluster or user with an identical definition is reused silently, but an
      // existing context name always conflicts. Example: adding "dev" to a file that already has
      // "dev" throws even if both definitions match.
      if (it != newEntityDefinitions || entity == KubeConfigEntity.Contexts) {
        throw KubernetesConflictingContextEntitiesFoundException(kubeConfigUrl1 = kubeConfigFile.url,
                                                                 kubeConfigUrl2 = context.kubeConfigUrl,
                                                                 entityName = entityNodeName,
                                                                 entityType = entity.singularKey)
      }
      // Only this context is skipped; the loop continues with the next one.
      return@forEach
    }
    // users get the "name" key before their definition, contexts and clusters after it
    val entityNode = LinkedHashMap<String, Any>()
    if (entity == KubeConfigEntity.Users) entityNode["name"] = entityNodeName
    entityNode[entity.singularKey] = newEntityDefinitions
    if (entity == KubeConfigEntity.Contexts || entity == KubeConfigEntity.Clusters) entityNode["name"] = entityNodeName
    entityNodes.add(entityNode)
  }
}
