package com.intellij.kubernetes.api.config

import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.annotations.ApiStatus

/**
 * Reads the given kubeconfig file and throws the first exception found while parsing it.
 *
 * @return the parsed [ContextsConfiguration] if no exceptions were found
 */
@ApiStatus.Internal
fun checkConfiguration(file: VirtualFile): ContextsConfiguration {
  val (config, exceptions) = readConfiguration(setOf(file))
  // Only the first exception is thrown; any later ones are dropped, and the config is returned
  // only when none occurred.
  if (exceptions.isNotEmpty()) {
    throw exceptions.first()
  }
  return config
}
