/*
 * Test-only path provider whose default directory is a temporary directory created lazily on first
 * use, and whose default paths hold just the inherited default kube config file path.
 */
package com.intellij.kubernetes.api.settings

import org.jetbrains.annotations.TestOnly
import java.nio.file.Files
import java.nio.file.Path
import java.util.SortedSet
import java.util.TreeSet

@TestOnly
private class MockKubeConfigPathProvider : KubeConfigPathProvider() {
  override val defaultDirectoryPath: Path by lazy { Files.createTempDirectory("kube") }

  override val defaultPaths: SortedSet<Path>
    get() = TreeSet(listOf(defaultKubeConfigFilePath))
}
