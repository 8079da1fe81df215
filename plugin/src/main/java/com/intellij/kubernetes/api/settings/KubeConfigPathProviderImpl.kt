package com.intellij.kubernetes.api.settings

import com.intellij.util.EnvironmentUtil
import java.io.File
import java.nio.file.Path
import java.util.SortedSet
import java.util.TreeSet

internal class KubeConfigPathProviderImpl : KubeConfigPathProvider() {

  /**
   * When KUBECONFIG lists any path, it fully replaces the default path. TreeSet sorts the entries and
   * drops duplicates.
   */
  override val defaultPaths: SortedSet<Path> get() {
    val paths = TreeSet<Path>()
    val environmentPaths = getEnvironmentPaths()
    if (!environmentPaths.isNullOrEmpty()) {
      paths.addAll(environmentPaths)
    }
    else {
      paths.add(getDefaultKubeConfigFilePath())
    }
    return paths
  }

  /**
   * A set but empty KUBECONFIG gives an empty set rather than null. In that case the default path
   * is used.
   */
  private fun getEnvironmentPaths(): Set<Path>? {
    // KUBECONFIG may list several files separated by the platform path separator
    return EnvironmentUtil.getValue("KUBECONFIG")?.splitToSequence(File.pathSeparatorChar)
      ?.filterNot { it.isBlank() }
      ?.map { Path.of(it) }
      ?.toSet()
  }
}
