/*
 * Builds a ContextsConfiguration from kubeconfig file URLs and returns it together with a list of
 * lookup and parse errors. parseConfigFiles resolves each URL to a virtual file and records a
 * not-found exception for each missing one. readConfiguration then parses each file into a map
 * keyed by URL and skips files that fail. The current context comes from the first parsed file, in
 * iteration order, whose current-context is not blank. mergeConfigurations keeps config1's files
 * and current context, adds config2's other files, and rejects differing content for the same URL.
 */
package com.intellij.kubernetes.api.config

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import com.intellij.util.concurrency.annotations.RequiresReadLock
import org.jetbrains.annotations.ApiStatus
import java.util.concurrent.CancellationException

internal val ContextsConfiguration.contexts: List<Context>
  get() {
    // Keys for which getContext returns null are dropped, so this list can be shorter than
    // contextKeys.
    return contextKeys.mapNotNull { contextKey -> getContext(contextKey) }
  }

internal val ContextsConfiguration.contextKeys: List<ContextKey>
  get() = kubeConfigs.entries.flatMap { (_, kubeConfig) ->
    kubeConfig.contextKeys()
  }

private fun areKubeConfigsEqual(k1: KubeConfig, k2: KubeConfig): Boolean {
  return k1.currentContext == k2.currentContext
         && k1.contexts == k2.contexts
         && k1.clusters == k2.clusters
         && k1.users == k2.users
         && k1.preferences == k2.preferences
}

@RequiresReadLock
@RequiresBackgroundThread
internal fun parseConfigFiles(files: List<String>): Pair<ContextsConfiguration, List<Exception>> {
    // Insertion order decides which file supplies the current context, and URLs that resolve to an
    // already added file are stored only once.
    val virtualFiles = LinkedHashSet<VirtualFile>()
    val notFoundExceptions = mutableListOf<Exception>()
    for (fileUrl in files) {
        VirtualFileManager.getInstance().findFileByUrl(fileUrl)
            ?.let { virtualFiles.add(it) }
            ?: run {
                notFoundExceptions.add(KubeConfigFileNotFoundException(fileUrl))
            }
    }

    val (config, parseExceptions) = readConfiguration(virtualFiles)

    return config to (notFoundExceptions + parseExceptions)
}

@ApiStatus.Internal
fun readConfiguration(kubeConfigFiles: Set<VirtualFile>): Pair<ContextsConfiguration, List<Exception>> {
    if (kubeConfigFiles.isEmpty()) {
        return ContextsConfiguration.EMPTY to listOf()
    }
    val kubeConfigs = mutableMapOf<String, KubeConfig>()
    val exceptions = mutableListOf<Exception>()
    for (file in kubeConfigFiles) {
        try {
            kubeConfigs[file.url] = parseConfigFile(file)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            exceptions.add(e)
        }
    }
    // For example, if file A has no current-context and file B has one, B's key is used; if no
    // file sets one, the key is null.
    val configWithCurrentCtx = kubeConfigs.values.firstOrNull { !it.currentContext.isNullOrBlank() }
    return ContextsConfiguration(configWithCurrentCtx?.currentContextValue?.key, kubeConfigs) to exceptions
}

@Throws(IllegalArgumentException::class)
fun mergeConfigurations(config1: ContextsConfiguration, config2: ContextsConfiguration): ContextsConfiguration {
    return ContextsConfiguration(
        currentContextKey = config1.currentContextKey ?: config2.currentContextKey,
        kubeConfigs = config1.kubeConfigs.toMutableMap().apply {
            for ((uid, k2) in config2.kubeConfigs) {
                val k1 = get(uid)
                if (k1 == null) {
                    put(uid, k2)
                }
                else {
                    require(areKubeConfigsEqual(k1, k2)) {
                        "Can't merge configurations: different kubeconfigs for the same file: $uid, config1: $k1, config2: $k2"
                    }
                }
            }
        }
    )
}
