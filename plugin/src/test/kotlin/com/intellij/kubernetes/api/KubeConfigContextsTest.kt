package com.intellij.kubernetes.api

import com.intellij.kubernetes.api.config.KubernetesIllegalKindException
import com.intellij.kubernetes.withHost
import com.intellij.openapi.vfs.LocalFileSystem
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test
import standin.cluster.StandInCluster
import java.nio.file.Files

/** Jobs: find kubeconfig files and list contexts, and check a configuration file (what the provider reads behind its licence check). */
class KubeConfigContextsTest {
  @Test
  fun `contexts of all kubeconfig files are listed with the current one, and a broken file is reported while the others are still listed`() {
    val folder = Files.createTempDirectory("kube")
    val standin = folder.resolve("standin.yaml")
    // The assertions expect the started cluster's file to hold the contexts standin and
    // standin-other, with standin as the current context.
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
      // The flow sequence is left unclosed, so this file cannot be read.
      Files.writeString(broken, "apiVersion: v1\nkind: Config\ncontexts: [ {name: \n")
      val (configuration, errors) = withHost {
        val files = listOf(standin, second, broken).map { LocalFileSystem.getInstance().refreshAndFindFileByNioFile(it)!! }
        // A LinkedHashSet keeps the files in this order; the reader is called as a function and
        // returns the configuration and the errors as a pair.
        KubeConfigReader(files.toCollection(LinkedHashSet()))()
      }
      assertEquals(setOf("standin", "standin-other", "far"), configuration.contexts.keys)
      assertEquals("standin", configuration.kubeConfig.currentContext)
      // There is exactly one error, while the contexts of the two readable files are all still
      // listed.
      assertEquals(1, errors.size, errors.toString())
    }
    finally {
      // Closed in finally, so the cluster stops even when an assertion fails.
      cluster.close()
    }
  }
  @Test
  fun `checking a file gives its contexts, and refuses a file of another kind or with an unknown current context`() {
    val folder = Files.createTempDirectory("kube")
    fun check(text: String) = withHost {
      // The file name comes from the text's hash, so each check writes its own file.
      val file = folder.resolve("config${text.hashCode()}.yaml").also { Files.writeString(it, text) }
      parseAndValidateKubeConfiguration(LocalFileSystem.getInstance().refreshAndFindFileByNioFile(file)!!)
    }
    val contexts = "contexts: [{name: far, context: {cluster: far, user: me}}]\n"
    assertEquals(setOf("far"), check("kind: Config\ncurrent-context: far\n$contexts").contexts.keys)
    assertThrows(KubernetesIllegalKindException::class.java) { check("kind: Pod\n$contexts") }
    assertThrows(KubernetesContextNotFoundException::class.java) { check("kind: Config\ncurrent-context: near\n$contexts") }
  }
}
