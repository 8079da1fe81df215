/*
 * Test-only path provider: makes one temporary kube directory on first access and reports no
 * default paths, returning a new empty set on each call.
 */
package com.intellij.kubernetes.api.settings

import org.jetbrains.annotations.TestOnly
import java.nio.file.Files
import java.nio.file.Path
import java.util.SortedSet
import java.util.TreeSet

@TestOnly
private class MockKubeConfigPathProvider : KubeConfigPathProvider() {

  override val defaultDirectoryPath: Path by lazy {
    Files.createTempDirectory("kube")
  }

  override val defaultPaths: SortedSet<Path>
    get() = TreeSet<Path>()

}
