package com.intellij.kubernetes.config

import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.withHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Test
import java.nio.file.Files

class SettingsTest {
  @Test
  fun `IDE spec sources drop blanks and duplicates and are kept across a restart`() {
    val config = Files.createTempDirectory("config")
    withHost(config) {
      KubernetesIdeSettings.getInstance().state.specSources += listOf(SpecSource("/specs/a.json"), SpecSource(""), SpecSource("/specs/a.json"))
    }
    withHost(config) {
      assertEquals(listOf(SpecSource("/specs/a.json")), KubernetesIdeSettings.getInstance().effectiveCrdSpecSources)
    }
  }

  @Test
  fun `folding settings are kept across a restart`() {
    val config = Files.createTempDirectory("config")
    withHost(config) { KubernetesFoldingSettings.getInstance().COLLAPSE_ENV_VARS = false }
    withHost(config) { assertFalse(KubernetesFoldingSettings.getInstance().COLLAPSE_ENV_VARS) }
  }

  @Test
  fun `the settings table shows scopes in the bundle's words, and the icons load`() {
    assertEquals("IDE", ConfigScope.IDE.toString())
    assertEquals("Project", ConfigScope.PROJECT.toString())
    assertNotNull(KubernetesIcons.ClusterRole)
  }
}
