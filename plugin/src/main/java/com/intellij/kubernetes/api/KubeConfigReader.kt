/*
 * Parses every given kubeconfig file and merges their contexts and configs into one
 * ContextsConfiguration. Errors are collected rather than stopping the loop. A file that throws
 * adds its exception, and the remaining files are still read.
 */
package com.intellij.kubernetes.api

import com.intellij.openapi.vfs.VirtualFile

internal class KubeConfigReader(private val kubeConfigFiles: Set<VirtualFile>) : () -> Pair<ContextsConfiguration, List<Exception>> {
  override fun invoke(): Pair<ContextsConfiguration, List<Exception>> {
    val allContexts = mutableMapOf<String, Context>()
    val exceptions = mutableListOf<Exception>()
    var globalKubeConfig = KubeConfigEx()
    kubeConfigFiles.forEach { kubeConfigFile ->
      try {
        // On a duplicate context key, the earlier file's context is kept and a conflict exception
        // names both files.
        parseAndValidateKubeConfiguration(kubeConfigFile).let { configuration ->
          configuration.contexts.forEach { (key, context) ->
            allContexts.putIfAbsent(key, context)?.let { oldContext ->
              exceptions.add(
                  KubernetesConflictingContextsFoundException(
                      oldContext.name,
                      oldContext.kubeConfigFile!!.presentableUrl,
                      kubeConfigFile.presentableUrl))
            }
          }
          // This file's config joins the merge only after its contexts were read without throwing.
          globalKubeConfig += configuration.kubeConfig
        }
      } catch (e: Exception) {
        exceptions.add(e)
      }
    }
    return Pair(ContextsConfiguration(allContexts.toMap(), globalKubeConfig), exceptions)
  }
}
