package com.intellij.kubernetes.ui.notifications

import com.intellij.kubernetes.api.settings.KubernetesApiProjectSettings
import com.intellij.kubernetes.api.settings.isLikeKubeConfig
import com.intellij.kubernetes.withHost
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.EditorNotificationPanel
import com.intellij.ui.HyperlinkLabel
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import java.awt.Container
import java.nio.file.Files

/**
 * Job: the kubeconfig banner. Whether a file is a known kubeconfig is asked of the licensed API provider, so the
 * test begins behind it: with the banner it then builds, and the settings the provider reads the kubeconfig files from.
 */
class KubeConfigNotificationTest {
  @Test
  fun `a file like a kubeconfig gets the banner, whose links add it to the settings or mark it as none`() {
    val folder = Files.createTempDirectory("project")
    Files.writeString(folder.resolve("dev.yaml"), "apiVersion: v1\nkind: Config\nclusters: []\ncontexts: []\nusers: []\n")
    Files.writeString(folder.resolve("app.yaml"), "apiVersion: apps/v1\nkind: Deployment\nmetadata:\n  name: web\n")
    withHost { application ->
      val project = application.openProject(folder)
      val (config, manifest) = listOf("dev.yaml", "app.yaml").map { LocalFileSystem.getInstance().refreshAndFindFileByNioFile(folder.resolve(it))!! }
      assertEquals(listOf(true, false), listOf(config, manifest).map { isLikeKubeConfig(project, it) })

      val banner = KubeConfigNotificationProvider::class.java
        .getDeclaredMethod("createKubeConfigNotificationPanel", Project::class.java, VirtualFile::class.java)
        .apply { isAccessible = true }.invoke(KubeConfigNotificationProvider(), project, config) as EditorNotificationPanel
      val links = banner.links()
      assertEquals(listOf("This file looks like a kubeconfig file", "Add as cluster configuration", "Not a kubeconfig file"),
                   listOf(banner.text) + links.map { it.text })
      val settings = KubernetesApiProjectSettings.getInstance(project)
      links[0].doClick()
      assertEquals(setOf(config), settings.getConfigFiles())
      links[1].doClick()
      assertEquals(listOf(true, false), listOf(config, manifest).map { settings.isMarkedNonKubeConfig(it) })
      // A marked file gets no banner, before the provider is asked.
      assertNull(KubeConfigNotificationProvider().collectNotificationData(project, config))
    }
  }

  private fun Container.links(): List<HyperlinkLabel> =
    components.flatMap { if (it is HyperlinkLabel) listOf(it) else (it as? Container)?.links().orEmpty() }
}
