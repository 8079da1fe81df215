package com.intellij.kubernetes.api

import com.intellij.kubernetes.withHost
import com.intellij.openapi.vfs.LocalFileSystem
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import standin.cluster.StandInCluster
import java.nio.file.Files

/** Job: merge contexts into the default kubeconfig file (behind the provider's licence check). */
class KubeConfigMergeTest {
  @Test
  fun `contexts are merged into the default kubeconfig, and merging a context it already has is refused`() {
    val home = Files.createTempDirectory("home")
    val oldHome = System.getProperty("user.home")
    val kubeconfig = Files.createTempDirectory("kube").resolve("standin.yaml")
    val cluster = StandInCluster.start(kubeconfig)
    // The merge writes the default kubeconfig under this temporary home, as the read of
    // .kube/config below shows.
    System.setProperty("user.home", home.toString())
    try {
      withHost { application ->
        val project = application.openProject(Files.createTempDirectory("project"))
        val file = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(kubeconfig)!!
        // .first is the configuration, so any read errors are ignored here.
        val contexts = KubeConfigReader(setOf(file))().first.contexts.values
        runBlocking {
          val merged = mergeKubeConfigFile(project, contexts)
          assertEquals(setOf("standin", "standin-other"), merged.map { it.name }.toSet())
          val written = Files.readString(home.resolve(".kube/config"))
          assertTrue(written.contains("current-context: standin"), written)
          // The contexts now already exist in the file, so the same merge throws.
          assertThrows(KubernetesConflictingContextsFoundException::class.java) { runBlocking { mergeKubeConfigFile(project, contexts) } }
        }
      }
    }
    finally {
      // Restores user.home and stops the cluster even when an assertion fails.
      System.setProperty("user.home", oldHome)
      cluster.close()
    }
  }
}
