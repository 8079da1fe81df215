/*
 * Runs the host twice over one project folder and one config folder. The first run sets the
 * context name three times while a listener on the project bus records each (old, new) pair. The
 * second run reopens the project and reads the name back.
 */
package com.intellij.kubernetes.config

import com.intellij.kubernetes.withHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.nio.file.Files

/** Job: select a context and keep it with the project (the provider that lists contexts is behind the licence check). */
class SelectedContextTest {
  @Test
  fun `the selected context is announced once per change and kept across a reopen`() {
    val folder = Files.createTempDirectory("project")
    val config = Files.createTempDirectory("config")
    val heard = mutableListOf<Pair<String?, String?>>()
    withHost(config) { application ->
      val project = application.openProject(folder)
      project.messageBus.connect().subscribe(KubernetesProjectSettings.TOPIC, object : KubernetesProjectSettings.Listener {
        override fun onContextNameChanged(oldValue: String?, newValue: String?) { heard += oldValue to newValue }
      })
      val settings = KubernetesProjectSettings.getInstance(project)
      settings.contextName = "standin"
      // This repeats the same value; the expected list has no standin-to-standin pair, so an
      // unchanged name sends no event.
      settings.contextName = "standin"
      settings.contextName = "standin-other"
    }
    // The first pair starts from null because no context was selected yet in the new project.
    assertEquals(listOf(null to "standin", "standin" to "standin-other"), heard)
    withHost(config) { application ->
      assertEquals("standin-other", KubernetesProjectSettings.getInstance(application.openProject(folder)).contextName)
    }
  }
}
