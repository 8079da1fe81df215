/*
 * Saves four spec source items in one host run and reads the effective list in a second run over
 * the same folders. The expected result traces the rules: the IDE path stays as written, and the
 * blank project entry is dropped. The repeated crd.yaml is kept once and resolved against the
 * project folder. An API version written straight into the state is also checked through
 * effectiveApiVersion after the reopen.
 */
package com.intellij.kubernetes.config

import com.intellij.kubernetes.withHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.nio.file.Files

/** Job: the spec settings page stores the spec sources it shows (its page is behind the licence check; its settings are not). */
class SpecSourcesTest {
  @Test
  fun `spec sources are saved per scope without blanks or duplicates, project paths made absolute, and read back`() {
    val folder = Files.createTempDirectory("project")
    val config = Files.createTempDirectory("config")
    withHost(config) { application ->
      val project = application.openProject(folder)
      saveSpecSources(project, listOf(
        SpecSourceItem(SpecSource("/specs/ide.json"), ConfigScope.IDE),
        SpecSourceItem(SpecSource("crd.yaml"), ConfigScope.PROJECT),
        SpecSourceItem(SpecSource(""), ConfigScope.PROJECT),
        SpecSourceItem(SpecSource("crd.yaml"), ConfigScope.PROJECT),
      ))
      KubernetesProjectSettings.getInstance(project).state.apiVersion = "1.28"
    }
    withHost(config) { application ->
      val project = application.openProject(folder)
      // Of the four saved items, two remain, in the saved order: the IDE entry first, then
      // crd.yaml as folder/crd.yaml.
      assertEquals(listOf("/specs/ide.json" to ConfigScope.IDE, folder.resolve("crd.yaml").toString() to ConfigScope.PROJECT),
                   readEffectiveSpecSources(project).map { it.specSource.pathOrUrl to it.scope })
      assertEquals("1.28", KubernetesProjectSettings.getInstance(project).effectiveApiVersion)
    }
  }
}
