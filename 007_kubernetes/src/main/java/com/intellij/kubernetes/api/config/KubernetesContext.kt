/*
 * Merges the given contexts and optional preferences into the default kubeconfig file and returns
 * the contexts parsed back from it. mergeToKubeConfigFile first finds, fills or creates the file.
 * Inside a read-and-write action that waits for committed documents, it loads the file as a
 * mutable map and adds each context's cluster, user and context entries. It then merges
 * preferences and fills in a blank current-context before dumping the map back as YAML. An entry
 * whose name already exists with different content raises a conflict exception rather than being
 * overwritten.
 */
package com.intellij.kubernetes.api.config

import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.api.settings.KubeConfigPathProvider
import com.intellij.kubernetes.splitApi.KubernetesApiProviderProxy
import com.intellij.openapi.application.ReadConstraint
import com.intellij.openapi.application.constrainedReadAndWriteAction
import com.intellij.openapi.application.readAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.readText
import org.jetbrains.annotations.ApiStatus

private val contextComparator: Comparator<Context> =
  Comparator.comparing<Context, String> { it.name }
    .thenComparing<String> { it.kubeConfigUrl }
    .thenComparing<String> { it.namespace }

@ApiStatus.Internal
suspend fun mergeToKubeConfigFile(project: Project,
                                  contexts: Collection<Context>,
                                  preferences: Map<String, Any?>?): Collection<Context> {
  // Resolved before the action starts because this suspend call may write default content or
  // create the file.
  val kubeConfigFile = getOrInitKubeConfigFile()
  constrainedReadAndWriteAction(ReadConstraint.withDocumentsCommitted(project)) {
    val yaml = createYaml()
    // The loaded map is copied into a mutable one so the merge helpers below can add lists and
    // keys to it.
    val configuration = loadConfiguration(kubeConfigFile, yaml).toMutableMap() as MutableMap<String, Any>
    mergeContextEntities(contexts, configuration, kubeConfigFile.url)
    mergePreferences(preferences, configuration, kubeConfigFile.url)
    ensureCurrentContext(configuration)
    writeAction {
      kubeConfigFile.getOutputStream(KubernetesApiProvider).use { stream ->
        stream.writer().buffered().use { writer -> yaml.dump(configuration, writer) }
      }
      // Refreshes the file so the virtual file system sees the new content before it is parsed
      // again below.
      kubeConfigFile.refresh(false, false)
    }
  }
  val (contextsConfiguration, _) = readAction {
    // Parsing the written file means the result also includes contexts that were already in the
    // file.
    parseConfigFiles(listOf(kubeConfigFile.url))
  }
  return getContexts(contextsConfiguration)
}

private fun mergeContextEntities(contexts: Collection<Context>,
                                 configuration: MutableMap<String, Any>,
                                 targetFileUrl: String) {
  for (context in contexts) {
    // A cluster name is required, while a user without a name is skipped.
    val clusterName = context.cluster["name"] as? String
      ?: throw KubernetesInvalidKubeConfigException("Context cluster has no name: '${context.cluster}'", targetFileUrl)
    checkAndAddEntity(configuration, "clusters", "cluster", clusterName, targetFileUrl, context, context.cluster)

    (context.user["name"] as? String)?.let { userName ->
      checkAndAddEntity(configuration, "users", "user", userName, targetFileUrl, context, context.user)
    }

    checkAndAddEntity(configuration, "contexts", "context", context.name, targetFileUrl, context, context.contextValue)
  }
}

private fun checkAndAddEntity(configuration: MutableMap<String, Any>,
                              listKey: String,
                              contentKey: String,
                              name: String,
                              targetFileUrl: String,
                              sourceContext: Context,
                              entityMap: Map<String, Any?>) {
  val list: MutableList<Any> = configuration.getOrPut(listKey) { arrayListOf<Any>() } as MutableList<Any>
  // Entries are matched only by their "name" value. If the new map equals the stored one, nothing
  // is added; if it differs, the merge throws.
  val existingEntry = list.asSequence().mapNotNull { it as? MutableMap<*, *> }.firstOrNull { it["name"] == name }
  if (existingEntry == null) {
    list.add(entityMap)
  } else if (entityMap != existingEntry) {
    throw KubernetesConflictingContextEntitiesFoundException(name, targetFileUrl, sourceContext.kubeConfigUrl, contentKey)
  }
}

private fun mergePreferences(preferences: Map<String, Any?>?, configuration: MutableMap<String, Any>, targetFileUrl: String) {
  if (preferences == null) return
  val existingPreferences = configuration.getOrPut("preferences") { hashMapOf<String, Any?>() } as MutableMap<String, Any?>
  preferences.forEach { (key, value) ->
    val existingValue = existingPreferences[key]
    // A key that is stored as null, or already equal to the incoming value, is overwritten. Any
    // other stored value is a conflict.
    if (existingValue != null && existingValue != value) {
      throw KubernetesConflictingContextEntitiesFoundException("preferences:$key", targetFileUrl, "", "preferences")
    }
    existingPreferences[key] = value
  }
}

private fun ensureCurrentContext(configuration: MutableMap<String, Any>) {
  // If current-context is missing or empty, the first context's name is used. For example,
  // contexts [a, b] gives "a"; with no contexts, the key stays unset.
  if ((configuration["current-context"] as? CharSequence).isNullOrEmpty()) {
    val contexts = configuration["contexts"] as? List<*>
    val firstContextName = (contexts?.firstOrNull() as? Map<*, *>)?.get("name") as? String
    if (firstContextName != null) {
      configuration["current-context"] = firstContextName
    }
  }
}

private suspend fun getOrInitKubeConfigFile(): VirtualFile {
  val path = KubeConfigPathProvider.getDefaultKubeConfigFilePath()
  val existingFile = VirtualFileManager.getInstance().findFileByNioPath(path)
  if (existingFile != null) {
    // An empty file is first filled with a default config, so the merge starts from that content.
    if (existingFile.readText().isEmpty()) {
      return fillEmptyConfigFileByDefaultConfig(existingFile, KubernetesApiProviderProxy)
    }
    return existingFile
  }
  // A missing file is created, and a null result fails with an IllegalStateException.
  return createEmptyConfig(path).let { checkNotNull(it) { "Cannot create default kubeconfig file" } }
}
