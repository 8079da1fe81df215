package com.intellij.kubernetes.api.settings

import com.intellij.openapi.components.service
import com.intellij.openapi.components.serviceAsync
import java.nio.file.Path
import java.util.SortedSet

/**
 * Tells where kubeconfig files are found by default: the files of the `KUBECONFIG` environment
 * variable, else `config` in the default directory `~/.kube`.
 */
abstract class KubeConfigPathProvider {

  /**
   * The directory of the default kubeconfig file, `~/.kube`.
   */
  open val defaultDirectoryPath: Path
    get() = Path.of(System.getProperty("user.home"), ".kube")

  /**
   * The kubeconfig files read by default.
   */
  abstract val defaultPaths: SortedSet<Path>

  companion object {
    fun getService(): KubeConfigPathProvider = service()

    suspend fun getServiceAsync(): KubeConfigPathProvider = serviceAsync()

    fun getDefaultDirectoryPath(): Path = getService().defaultDirectoryPath

    /**
     * The default kubeconfig file, `~/.kube/config`, which contexts are merged into.
     */
    fun getDefaultKubeConfigFilePath(): Path = getDefaultDirectoryPath().resolve("config")
  }
}
