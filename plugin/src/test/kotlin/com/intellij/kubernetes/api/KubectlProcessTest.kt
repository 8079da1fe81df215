package com.intellij.kubernetes.api

import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.kubernetes.withHost
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files

/** kubectl runs through the process flow that the executor uses (its `getVersion` form). */
class KubectlProcessTest {
  @Test
  fun `the kubectl of the settings answers its version through the process flow`() {
    val output = withHost { application ->
      val project = application.openProject(Files.createTempDirectory("project"))
      runBlocking {
        buildProcessFlow(project, KubernetesApiGlobalSettings.getInstance().kubectlPath) {
          addParameter("version")
          addParameter("--client=true")
        }.collectAndGet(ResultCollector()).stdOutOrThrow
      }
    }
    assertTrue(output.contains("Client Version"), output)
  }

  @Test
  fun `a kubectl that exits with an error is reported, not read as output`() {
    withHost { application ->
      val project = application.openProject(Files.createTempDirectory("project"))
      val error = assertThrows(Exception::class.java) {
        runBlocking {
          buildProcessFlow(project, KubernetesApiGlobalSettings.getInstance().kubectlPath) {
            addParameter("no-such-command")
          }.collectAndGet(ResultCollector()).stdOutOrThrow
        }
      }
      assertTrue(error.message.orEmpty().contains("unknown command"), error.toString())
    }
  }
}
