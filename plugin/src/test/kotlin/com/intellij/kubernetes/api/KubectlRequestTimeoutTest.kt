/*
 * Opens a loopback socket that never answers and writes a kubeconfig whose only context points at
 * it. It then lists pods through KubectlExecutor with the request timeout lowered to 2 seconds.
 * The executor gets the file through updateConfiguration before list is called. Both timeouts are
 * host-wide advanced settings, so they are reset in finally.
 */
package com.intellij.kubernetes.api

import com.intellij.kubernetes.withHost
import com.intellij.openapi.options.advanced.AdvancedSettings
import com.intellij.openapi.vfs.LocalFileSystem
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.net.InetAddress
import java.net.ServerSocket
import java.nio.file.Files

/** Job: a list through the kubectl executor ends after the kubectl request timeout the advanced settings declare. */
class KubectlRequestTimeoutTest {
  @Test
  fun `a list from a cluster that never answers times out after the kubectl request timeout`() {
    // Port 0 lets the OS choose a free port. accept is never called, but with a backlog of 50 the
    // OS still queues kubectl's connection, so the request hangs instead of being refused.
    ServerSocket(0, 50, InetAddress.getLoopbackAddress()).use { silent ->
      val kubeconfig = Files.createTempDirectory("kube").resolve("silent.yaml")
      Files.writeString(kubeconfig, """
        apiVersion: v1
        kind: Config
        clusters: [{name: silent, cluster: {server: "http://127.0.0.1:${silent.localPort}"}}]
        users: [{name: silent, user: {}}]
        contexts: [{name: silent, context: {cluster: silent, user: silent}}]
        current-context: silent
      """.trimIndent())
      withHost { application ->
        val project = application.openProject(Files.createTempDirectory("project"))
        AdvancedSettings.setInt("kubernetes.kubectl.request.timeout.seconds", 2)
        // The connect timeout of 30 seconds stays above the 2-second request timeout, so only the
        // request timeout can end the list.
        AdvancedSettings.setInt("kubernetes.connect.cluster.timeout.seconds", 30)
        try {
          runBlocking {
            val file = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(kubeconfig)!!
            val context = KubeConfigReader(setOf(file))().first.contexts.getValue("silent")
            val executor = KubectlExecutor.getInstance(project)
            executor.updateConfiguration(setOf(file))
            val start = System.nanoTime()
            assertThrows(KubernetesConnectionTimeOutException::class.java) { runBlocking { executor.list(context, KubernetesEntity.Pod, "default") } }
            // 20_000_000_000 ns is 20 seconds, below the 30-second connect timeout, so the
            // exception must come from the 2-second request timeout, with room left for kubectl to
            // start.
            assertTrue(System.nanoTime() - start < 20_000_000_000L)
          }
        }
        finally {
          // Resets the two settings to 60 and 10 even when an assertion fails, so the lowered
          // values do not carry over into later work in the host.
          AdvancedSettings.setInt("kubernetes.kubectl.request.timeout.seconds", 60)
          AdvancedSettings.setInt("kubernetes.connect.cluster.timeout.seconds", 10)
        }
      }
    }
  }
}
