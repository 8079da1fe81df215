package com.intellij.kubernetes.api

import com.intellij.kubernetes.withHost
import com.intellij.openapi.vfs.LocalFileSystem
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import standin.cluster.StandInCluster
import java.nio.file.Files

/** Job: find kubeconfig files and list contexts (what the provider reads behind its licence check). */
class KubeConfigContextsTest {
  @Test
  fun `contexts of all kubeconfig files are listed with the current one, and a broken file is reported while the others are still listed`() {
    val folder = Files.createTempDirectory("kube")
    val standin = folder.resolve("standin.yaml")
    val cluster = StandInCluster.start(standin)
    try {
      val second = folder.resolve("second.yaml")
      Files.writeString(second, """
        apiVersion: v1
        kind: Config
        clusters: [{name: far, cluster: {server: "http://127.0.0.1:1"}}]
        users: [{name: me, user: {token: t}}]
        contexts: [{name: far, context: {cluster: far, user: me, namespace: ns}}]
      """.trimIndent())
      val broken = folder.resolve("broken.yaml")
      Files.writeString(broken, "apiVersion: v1\nkind: Config\ncontexts: [ {name: \n")
      val (configuration, errors) = withHost {
        val files = listOf(standin, second, broken).map { LocalFileSystem.getInstance().refreshAndFindFileByNioFile(it)!! }
        KubernetesApiProviderReadConfiguration2(files.toCollection(LinkedHashSet()))()
      }
      assertEquals(setOf("standin", "standin-other", "far"), configuration.contexts.keys)
      assertEquals("standin", configuration.kubeConfig.currentContext)
      assertEquals(1, errors.size, errors.toString())
    }
    finally {
      cluster.close()
    }
  }
}
