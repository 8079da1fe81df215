/*
 * The first test runs the host twice on one config folder, so what the first run stores is read
 * back in the second. Its listener is on the project's message bus and hears changes to the global
 * kubectl path. The second test compares the default kubeconfig paths with the KUBECONFIG variable
 * of the test's environment.
 */
package com.intellij.kubernetes.api.settings

import com.intellij.kubernetes.withHost
import com.intellij.kubernetes.wsl.Native
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.nio.file.Files

class ApiSettingsTest {
  @Test
  fun `kubectl is found on the PATH until a path is set, and a change reaches project listeners and is kept`() {
    val config = Files.createTempDirectory("config")
    val heard = mutableListOf<String?>()
    withHost(config) { application ->
      val project = application.openProject(Files.createTempDirectory("project"))
      project.messageBus.connect().subscribe(KubernetesApiGlobalSettings.TOPIC, object : KubernetesApiGlobalSettings.Listener {
        override fun onKubectlPathChanged(oldPath: String?, newPath: String?) { heard += newPath }
      })
      val settings = KubernetesApiGlobalSettings.getInstance()
      // Before any path is set, kubectlPath is a Native path whose command is the bare name
      // kubectl, so it resolves on PATH.
      assertEquals("kubectl", (settings.kubectlPath as Native).toCommandPath())
      settings.kubectlPathString = "/opt/kubectl"
      // Setting the same value twice must still give one entry in heard, so an unchanged path
      // sends no event.
      settings.kubectlPathString = "/opt/kubectl"
    }
    assertEquals(listOf<String?>("/opt/kubectl"), heard)
    withHost(config) {
      assertEquals("/opt/kubectl", KubernetesApiGlobalSettings.getInstance().kubectlPath.toCommandPath())
    }
  }

  @Test
  fun `the default kubeconfig files are the paths KUBECONFIG lists`() {
    val expected = System.getenv("KUBECONFIG").split(java.io.File.pathSeparator).map { java.nio.file.Path.of(it) }.toSet()
    // KUBECONFIG must list two distinct paths; duplicates would collapse in the set and break this
    // count.
    assertEquals(2, expected.size)
    assertEquals(expected, withHost { KubeConfigPathProvider.getService().defaultPaths })
  }
}
