/*
 * Runs kubectl inside a host application opened by withHost, once through the settings panel and
 * once through a process flow built directly. The panel path finds the test component in the
 * panel's widget tree, clicks its only button and reads the text of its only label. The direct
 * path passes an unknown subcommand and reads stdOutOrThrow, so kubectl's failure has to come back
 * as an exception.
 */
package com.intellij.kubernetes.api

import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.kubernetes.view.ui.settings.KubernetesTestButtonComponent
import com.intellij.kubernetes.view.ui.settings.KubernetesToolLocationsPanel
import com.intellij.kubernetes.withHost
import com.intellij.ui.components.JBLabel
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.awt.Component
import java.awt.Container
import java.nio.file.Files
import javax.swing.JButton

/** kubectl runs through the process flow that the executor uses; its version is what the tool locations page's Test button shows. */
class KubectlProcessTest {
  @Test
  fun `the Test button of the tool locations page shows the kubectl version, with no cluster to answer`() {
    val shown = withHost { application ->
      val project = application.openProject(Files.createTempDirectory("project"))
      val panel = KubernetesToolLocationsPanel(project)
      // The panel nests its widgets in containers, so the search covers the whole tree rather than
      // the direct children; first() takes the earliest match in parent-before-child order.
      val test = components(panel).filterIsInstance<KubernetesTestButtonComponent>().first()
      components(test).filterIsInstance<JButton>().single().doClick()
      components(test).filterIsInstance<JBLabel>().single().text
    }
    // trim() drops surrounding whitespace before matching, so a label such as "v1.28.2" or
    // "v1.28.2+extra" passes; the shown text is the failure message.
    assertTrue(Regex("v\\d+\\.\\d+\\.\\d+.*").matches(shown.trim()), shown)
  }

  /**
   * Lists each child and then, if that child is itself a Container, all of its descendants, so a
   * parent always comes before what it holds; a leaf or an empty container adds nothing more.
   */
  private fun components(container: Container): List<Component> =
    container.components.flatMap { listOf(it) + if (it is Container) components(it) else emptyList() }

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
      // kubectl's own "unknown command" text must be in the message, which shows the failed run
      // was reported and its stderr kept.
      assertTrue(error.message.orEmpty().contains("unknown command"), error.toString())
    }
  }
}
