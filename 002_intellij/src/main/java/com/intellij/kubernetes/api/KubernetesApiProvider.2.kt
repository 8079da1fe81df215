package com.intellij.kubernetes.api

import com.intellij.kubernetes.api.settings.KubeConfigPathProvider
import com.intellij.openapi.application.ReadConstraint
import com.intellij.openapi.application.constrainedReadAndWriteAction
import com.intellij.openapi.application.writeAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.options.advanced.AdvancedSettings
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.NioFiles
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.readText
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import com.intellij.util.concurrency.annotations.RequiresReadLock
import io.kubernetes.client.util.KubeConfig
import java.io.File
import java.net.MalformedURLException
import java.net.URL
import java.nio.file.Files
import java.nio.file.Path
import java.util.Comparator
import java.util.EnumMap
import java.util.LinkedHashMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.VisibleForTesting
import org.yaml.snakeyaml.DumperOptions
import org.yaml.snakeyaml.LoaderOptions
import org.yaml.snakeyaml.Yaml
import org.yaml.snakeyaml.constructor.SafeConstructor
import org.yaml.snakeyaml.representer.Representer

internal val LOG: Logger = logger<KubernetesApiProvider>()

/**
 * Contexts are ordered by name, and same-named contexts from different files by the kubeconfig
 * URL, so the ordering is total across files.
 */
internal val contextComparator: Comparator<Context> = Comparator.comparing(Context::name)
  .thenComparing(Context::kubeConfigUrl)

private val defaultConfig = """
      apiVersion: v1
      kind: Config
      clusters: []
      contexts: []
      users: []
      current-context: ""
      preferences: {}
    """.trimIndent()

private fun createYaml(): Yaml {
  val loaderOptions = LoaderOptions().apply {
    // restrict the max allowed config size
    codePointLimit = AdvancedSettings.getInt("kubernetes.config.maxFileSizeMb") * 1024 * 1024
  }
  val dumperOptions = DumperOptions().apply {
    defaultFlowStyle = DumperOptions.FlowStyle.BLOCK
  }
  // SafeConstructor builds only plain maps, lists and scalars, which is what the map-based helpers
  // below expect.
  return Yaml(SafeConstructor(loaderOptions), Representer(dumperOptions))
}

/**
 * @throws java.util.concurrent.CancellationException if the current job or current thread was cancelled
 * @throws KubernetesKubeConfigParsingException if can't read or parse `file` as yaml file, or
 * yaml file has unexpected schema
 * @return root of parsed yaml as a map
 */
@RequiresReadLock
@RequiresBackgroundThread
private fun loadConfiguration(file: VirtualFile, yaml: Yaml = createYaml()): Map<*, *> =
  try {
    file.inputStream.use(yaml::load)
  }
  catch (e: CancellationException) {
    throw e
  }
  catch (t: Throwable) {
    throw KubernetesKubeConfigParsingException(file.url, t)
  }

/**
 * @throws java.util.concurrent.CancellationException if the current job or current thread was cancelled
 * @throws KubernetesKubeConfigParsingException if can't read or parse `kubeConfigFile` as yaml file, or
 * yaml file has unexpected schema
 */
@RequiresReadLock
@RequiresBackgroundThread
internal fun parseAndValidateKubeConfiguration(kubeConfigFile: VirtualFile): ContextsConfiguration =
  try {
    val configuration = loadConfiguration(kubeConfigFile)
    parseKubeConfiguration(configuration, kubeConfigFile.url)
  }
  catch (e: Throwable) {
    // The two domain exceptions pass through unchanged so callers can tell a wrong kind or a
    // missing current context apart from a plain parse failure, which is wrapped with the file
    // URL.
    when {
      e is CancellationException -> throw e
      e is KubernetesContextNotFoundException -> throw e
      e is KubernetesIllegalKindException -> throw e
      else -> throw KubernetesKubeConfigParsingException(kubeConfigFile.url, e)
    }
  }

/**
 * @throws KubernetesIllegalKindException if "kind" is not "Config"
 * @throws KubernetesContextNotFoundException if "current-context" is not present in set of contexts
 */
@RequiresBackgroundThread
private fun parseKubeConfiguration(configuration: Map<*, *>, kubeConfigUrl: String): ContextsConfiguration {
  val clustersList: MutableList<*> = configuration.getAsListSafely(KubeConfigEntity.Clusters)
  val contextsList: MutableList<*> = configuration.getAsListSafely(KubeConfigEntity.Contexts)
  val usersList: MutableList<*> = configuration.getAsListSafely(KubeConfigEntity.Users)

  val clusterPaths = clustersList
    .fold(LinkedHashMap<String, String>()) { acc: LinkedHashMap<String, String>, clusterNode: Any? ->
      val cluster = asMapSafely(clusterNode)
      val clusterName = cluster.getAsNonBlankStringSafely("name") ?: return@fold acc
      val clusterDefinition = cluster.getAsMapSafely(KubeConfigEntity.Clusters)
      val clusterServer = clusterDefinition.getAsNonBlankStringSafely("server") ?: return@fold acc
      val path = clusterServer.toPath() ?: return@fold acc
      acc[clusterName] = path
      acc
    }

  // The kind is checked only after the clusters fold, so a malformed clusters section alone never
  // raises this exception.
  val kind = configuration.getAsNonBlankStringSafely("kind")
  if (kind != "Config") {
    throw KubernetesIllegalKindException(kind, kubeConfigUrl)
  }

  val clusterDefinitions = configuration.associateByName(KubeConfigEntity.Clusters)
  val contextDefinitions = configuration.associateByName(KubeConfigEntity.Contexts)
  val userDefinitions = configuration.associateByName(KubeConfigEntity.Users)
  val existingContexts: Map<String, Context> = contextDefinitions.mapValues { (contextName, contextDefinition) ->
    val clusterName = contextDefinition.getAsNonBlankStringSafely(KubeConfigEntity.Clusters.singularKey)
    val clusterDefinition = clusterName?.let { clusterDefinitions[it] }
    val userName = contextDefinition.getAsNonBlankStringSafely(KubeConfigEntity.Users.singularKey)
    val userDefinition = userName?.let { userDefinitions[it] }
    Context(contextName,
            kubeConfigUrl,
            EnumMap(mapOf(
              KubeConfigEntity.Clusters to clusterDefinition,
              KubeConfigEntity.Contexts to contextDefinition,
              KubeConfigEntity.Users to userDefinition)))
  }

  val currentContextName = configuration.getAsNonBlankStringSafely("current-context")
  val contextNames = existingContexts.keys
  // A blank or missing current-context is accepted; only a named context absent from the contexts
  // section is an error.
  if (currentContextName != null && contextNames.none { it == currentContextName }) {
    throw KubernetesContextNotFoundException(currentContextName, contextNames, kubeConfigUrl)
  }

  return ContextsConfiguration(existingContexts,
                               KubeConfigEx(contextsList, clustersList, usersList).apply {
                                 context = currentContextName
                                 preferences = configuration["preferences"]
                                 file = File(kubeConfigUrl)
                               })
}

/**
 * Adds given kubeconfig `contexts` to the default kubeconfig file, according to
 *
 * 1. the `clusters` section is extended (for each context in `contexts` an entry with a cluster of the same index is added)
 * 2. the `contexts` section is extended (for each context in `contexts` an entry with a context of the same index is added)
 * 3. the `users` section is extended (for each context in `contexts` an entry with a user of the same index is added)
 * 4. other sections and keys are kept untouched, except an empty `current-context`, which is set to the first context name
 *
 * No configs are written or context are created, if there is at least one context with the same name in the target kubeconfig file.
 * A corresponding exception is thrown.
 *
 * @throws KubernetesConflictingContextsFoundException if at least one context name conflict with context name from target kubeconfig file
 */
suspend fun mergeKubeConfigFile(project: Project, contexts: Collection<Context>): Collection<Context> {
  val kubeConfigFile = VirtualFileManager.getInstance()
                         .findFileByNioPath(KubeConfigPathProvider.getDefaultKubeConfigFilePath())
                         ?.let {
                           // An existing but empty file would parse to no map, so it is first
                           // rewritten with the default skeleton before the merge reads it.
                           if (it.readText().isEmpty())
                             fillEmptyConfigFileByDefaultConfig(it, KubernetesApiProvider.getInstance(project))
                           else
                             it
                         }
                       ?: createEmptyConfig(KubeConfigPathProvider.getDefaultKubeConfigFilePath())
                       ?: error("Cannot create default kubeconfig file")

  // Reading, merging and writing happen in one constrained read-and-write action, so the file
  // cannot change between the load and the dump.
  return constrainedReadAndWriteAction(ReadConstraint.withDocumentsCommitted(project)) {
    val yaml = createYaml()
    val configuration = loadConfiguration(kubeConfigFile, yaml).toMutableMap()
    KubeConfigEntity.entries
      .forEach { entity ->
        updateConfiguration(configuration, contexts, kubeConfigFile, entity)
      }

    val currentContext = configuration["current-context"] as? CharSequence
    // Only an absent or empty current-context is filled in, with the first context that has a
    // name, which may be one that already existed rather than one of the new contexts; a non-empty
    // value is kept as is.
    if (currentContext.isNullOrEmpty()) {
      val firstName = configuration.getAsListSafely(KubeConfigEntity.Contexts).asSequence()
        .mapNotNull { (it as? Map<*, *>)?.get("name") }
        .firstOrNull()
      if (firstName != null) {
        configuration["current-context"] = firstName
      }
    }

    // Parsing the merged map before writing means a wrong kind or a current-context that names no
    // context throws here and leaves the file on disk unchanged.
    val contextsConfiguration = parseKubeConfiguration(configuration, kubeConfigFile.url)
    writeAction {
      kubeConfigFile.getOutputStream(this).use { outputStream ->
        outputStream.bufferedWriter().use { writer ->
          yaml.dump(configuration, writer)
        }
      }
      contextsConfiguration.contexts.values
    }
  }
}

private suspend fun createEmptyConfig(path: Path): VirtualFile? {
  return withContext(Dispatchers.IO) {
    // Files.createFile fails if the file already exists, so this path is reached only when the VFS
    // did not find a file at the default path; a file created concurrently in between makes this
    // call throw instead of being overwritten.
    val newConfigFile = Files.createFile(NioFiles.createParentDirectories(path))
    Files.writeString(newConfigFile, defaultConfig)
    writeAction {
      VirtualFileManager.getInstance().refreshAndFindFileByNioPath(newConfigFile)
    }
  }
}

/**
 * fills given [file] by default kubeconfig
 */
private suspend fun fillEmptyConfigFileByDefaultConfig(file: VirtualFile, requestor: Any): VirtualFile {
  writeAction {
    file.getOutputStream(requestor).use { outputStream ->
      outputStream.bufferedWriter().use { writer ->
        writer.write(defaultConfig)
      }
    }
  }
  return file
}

/**
 * updates `entity` key in the `configuration`
 *
 * @param configuration map with target kubeconfig content, values shall be modified in-place
 * @param contexts the list of new contexts, which contents should be added to target kubeconfig file
 * @param kubeConfigFile the target kubeconfig file
 * @param entity type of top-level object in the kubeconfig file (like "clusters", "users" or "contexts")
 */
private fun updateConfiguration(configuration: MutableMap<Any?, Any?>,
                                contexts: Collection<Context>,
                                kubeConfigFile: VirtualFile,
                                entity: KubeConfigEntity) {
  val entityDefinitions = configuration.associateByName(entity)
  val entityNodes = configuration.getAsListSafely(entity)

  for (context in contexts) {
    val contextName = context.name
    // The check runs per entity, so a name clash in clusters, contexts or users aborts the merge
    // before anything is written; earlier entities may already be appended to the in-memory map,
    // but that map is discarded with the exception.
    if (entityDefinitions[contextName] != null) {
      throw KubernetesConflictingContextsFoundException(contextName, kubeConfigFile.url, context.kubeConfigUrl)
    }

    // A context may hold no definition for this entity at all, or an explicit null, so both cases
    // become an empty map, and the copy keeps the merged file from sharing mutable maps with the
    // source context.
    val newEntityDefinitions = (context.definitions.getOrDefault(entity, emptyMap()) ?: emptyMap()).toMutableMap()
    val entityNode = LinkedHashMap<Any?, Any?>()
    if (entity.nameFirst) {
      // For the entity that puts the name first, the entry is named after the context's "user"
      // reference, falling back to the context name, so the context entry still resolves to it
      // after the merge.
      val user = context.definitions[KubeConfigEntity.Contexts]?.get("user") ?: contextName
      entityNode["name"] = user
    }
    entityNode[entity.singularKey] = newEntityDefinitions
    if (!entity.nameFirst) {
      entityNode["name"] = contextName
    }
    entityNodes.add(entityNode)
  }
}

/**
 * @receiver parsed kubeconfig snakeyaml Map
 * @return kubeconfig elements of given `entity` type from given kubeconfig snakeyaml Map, present in `configuration`,
 * grouped by unique element identifiers (value of "name" sub-key)
 */
private fun Map<*, *>.associateByName(entity: KubeConfigEntity): Map<String, Map<Any, Any?>> {
  return getAsListSafely(entity)
    .fold(LinkedHashMap<String, Map<Any, Any?>>()) { acc, node ->
      val entityNode = asMapSafely(node)
      // Entries without a non-blank name are dropped, and a later duplicate name replaces the
      // earlier one while keeping its original position.
      val name = entityNode.getAsNonBlankStringSafely("name") ?: return@fold acc
      val entityDefinition = entityNode.getAsMapSafely(entity)
      acc[name] = entityDefinition
      acc
    }
    .toMap()
}

/**
 * Checks the `users` section of a kubeconfig and returns all KubePlugins included in the list that need to be installed
 * to use this kubeconfig.
 *
 * @param users list of the `users` section of a kubernetes config
 */
fun detectNotInstalledAuthPluginsInConfig(users: List<Any>): List<KubePlugin> {
  val knownPlugins = listOf(
    KubePlugin("aws-iam-authenticator", "aws-iam-authenticator", emptyList(), null, "aws-iam-authenticator"),
    KubePlugin("gcloud", "gcloud", listOf("auth", "print-access-token"), null, "google-cloud-sdk"),
    KubePlugin("az", "az", listOf("account", "get-access-token"), null, "az"),
    KubePlugin("kubelogin", "kubectl", listOf("oidc-login", "get-token"), null, "kubectl-oidc_login"),
    KubePlugin("dex-k8s-authenticator", "dex-k8s-authenticator", emptyList(), null, "dex-k8s-authenticator")
  )
  val installedPlugins = ArrayList<KubePlugin>()
  for (user in users) {
    // Entries with an unexpected shape, or an exec without both a command and an args list, are
    // skipped instead of failing the whole scan.
    if (user !is Map<*, *>) continue

    val userObject = user["user"] as? Map<*, *> ?: continue
    val exec = userObject["exec"] as? Map<*, *> ?: continue
    val command = exec["command"] as? String ?: continue
    val args = exec["args"] as? List<*> ?: continue

    for (knownPlugin in knownPlugins) {
      // The listed args are a subset match, so extra arguments or a different order in the config
      // still count as a match; a user matching several plugins adds each of them.
      if (command == knownPlugin.command && args.containsAll(knownPlugin.args)) {
        installedPlugins += knownPlugin
      }
    }
  }

  return installedPlugins
}


internal fun String.toPath(): String? =
  try {
    // An empty path after parsing counts as no path, so callers get null the same way as for a
    // malformed URL.
    URL(this).path.takeUnless { it.isBlank() }
  }
  catch (e: MalformedURLException) {
    LOG.warnWithDebug("Unable to parse cluster server URL: $this", e)
    null
  }

internal fun Map<*, *>.getAsNonBlankStringSafely(key: String): String? =
  asNonBlankStringSafely(get(key))

private fun Map<*, *>.getAsMapSafely(entity: KubeConfigEntity): Map<Any, Any?> =
  asMapSafely(get(entity.singularKey))

private fun Map<*, *>.getAsListSafely(entity: KubeConfigEntity): MutableList<Any> =
  asListSafely(get(entity.pluralKey))

private fun asNonBlankStringSafely(yamlNode: Any?): String? =
  asStringSafely(yamlNode)?.takeIf { it.isNotBlank() }

private fun asStringSafely(yamlNode: Any?): String? =
  asTypeSafely<String?>(yamlNode) { null }

private fun asMapSafely(yamlNode: Any?): MutableMap<Any, Any?> =
  asTypeSafely<MutableMap<Any, Any?>>(yamlNode) { mutableMapOf() }

private fun asListSafely(yamlNode: Any?): MutableList<Any> =
  asTypeSafely(yamlNode) { mutableListOf() }

/**
 * A node of the wrong type is logged and replaced by the fallback, so callers never see a cast
 * exception; null is replaced silently.
 */
private inline fun <reified T> asTypeSafely(yamlNode: Any?, typeConstructor: () -> T): T =
  when (yamlNode) {
    null -> typeConstructor()
    is T -> yamlNode
    else -> {
      LOG.warn("Unable to parse kubeconfig node. Expected: ${T::class.java}, Actual: ${yamlNode::class.java} \n\t$yamlNode")
      typeConstructor()
    }
  }

@VisibleForTesting
operator fun KubeConfig.plus(other: KubeConfig): KubeConfigEx {
  // A current context is kept only when exactly one side defines it; two defined values, even
  // equal ones, yield null.
  val currentContext = when {
    this.currentContext != null && other.currentContext == null -> this.currentContext
    this.currentContext == null && other.currentContext != null -> other.currentContext
    else -> null
  }
  return KubeConfigEx(plusJoin(this, other, KubeConfig::getContexts),
                      plusJoin(this, other, KubeConfig::getClusters),
                      plusJoin(this, other, KubeConfig::getUsers)).apply {
    context = currentContext
  }
}

/**
 * Entries are concatenated with the receiver's first and no deduplication, so same-named entries
 * from both configs are both kept.
 */
private fun plusJoin(first: KubeConfig, second: KubeConfig, keySelector: (KubeConfig) -> ArrayList<Any>?): ArrayList<Any> {
  return arrayListOf<Any>().apply {
    keySelector(first)?.let { addAll(it) }
    keySelector(second)?.let { addAll(it) }
  }
}
