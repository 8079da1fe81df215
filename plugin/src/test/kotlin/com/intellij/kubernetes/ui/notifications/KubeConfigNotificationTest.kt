/*
 * Each test opens a temporary folder as a project and builds a banner panel directly, calling its
 * factory method through reflection. Both tests then find the panel's links with links() and click
 * them. The first test writes a kubeconfig-shaped file and a Deployment, checks that
 * isLikeKubeConfig tells them apart, and follows the kubeconfig banner's links into the project's
 * API settings. The second test builds the cluster suggestion panel for an open editor and checks
 * that one of its links sets a project property.
 */
package com.intellij.kubernetes.ui.notifications

import com.intellij.ide.util.PropertiesComponent
import com.intellij.kubernetes.api.settings.KubernetesApiProjectSettings
import com.intellij.kubernetes.api.settings.isLikeKubeConfig
import com.intellij.kubernetes.withHost
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.EditorNotificationPanel
import com.intellij.ui.HyperlinkLabel
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.awt.Container
import java.nio.file.Files

/**
 * Jobs: the kubeconfig banner and the add-a-cluster banner. Whether a file is a known kubeconfig, and whether a cluster
 * is configured, is asked of the licensed API provider, so the tests begin behind it: with the banner each then builds,
 * and the settings its links change.
 */
class KubeConfigNotificationTest {
  @Test
  fun `a file like a kubeconfig gets the banner, whose links add it to the settings or mark it as none`() {
    val folder = Files.createTempDirectory("project")
    // A kind Config document with empty clusters, contexts and users lists, which isLikeKubeConfig
    // is expected to accept.
    Files.writeString(folder.resolve("dev.yaml"), "apiVersion: v1\nkind: Config\nclusters: []\ncontexts: []\nusers: []\n")
    Files.writeString(folder.resolve("app.yaml"), "apiVersion: apps/v1\nkind: Deployment\nmetadata:\n  name: web\n")
    withHost { application ->
      val project = application.openProject(folder)
      val (config, manifest) = listOf("dev.yaml", "app.yaml").map { LocalFileSystem.getInstance().refreshAndFindFileByNioFile(folder.resolve(it))!! }
      assertEquals(listOf(true, false), listOf(config, manifest).map { isLikeKubeConfig(project, it) })

      // The factory method is looked up by name and parameter types and called with access checks
      // turned off.
      val banner = KubeConfigNotificationProvider::class.java
        .getDeclaredMethod("createKubeConfigNotificationPanel", Project::class.java, VirtualFile::class.java)
        .apply { isAccessible = true }.invoke(KubeConfigNotificationProvider(), project, config) as EditorNotificationPanel
      // links() keeps component order, so index 0 adds the file as a cluster configuration and
      // index 1 marks it as not a kubeconfig.
      val links = banner.links()
      assertEquals(listOf("This file looks like a kubeconfig file", "Add as cluster configuration", "Not a kubeconfig file"),
                   listOf(banner.text) + links.map { it.text })
      val settings = KubernetesApiProjectSettings.getInstance(project)
      // Adding the file makes it the only config file in the settings.
      links[0].doClick()
      assertEquals(setOf(config), settings.getConfigFiles())
      links[1].doClick()
      // Only the banner's file is marked; the manifest stays unmarked.
      assertEquals(listOf(true, false), listOf(config, manifest).map { settings.isMarkedNonKubeConfig(it) })
      // A marked file gets no banner, before the provider is asked.
      assertNull(KubeConfigNotificationProvider().collectNotificationData(project, config))
    }
  }

  @Test
  fun `the add-a-cluster banner offers to add a cluster, and its dismissal is kept for the project`() {
    withHost { application ->
      val folder = Files.createTempDirectory("project")
      Files.writeString(folder.resolve("app.yaml"), "apiVersion: apps/v1\nkind: Deployment\nmetadata:\n  name: web\n")
      val project = application.openProject(folder)
      val editor = FileEditorManager.getInstance(project).openFile(LocalFileSystem.getInstance().refreshAndFindFileByNioFile(folder.resolve("app.yaml"))!!, false).single()
      // The panel that collectNotificationData hands the manifest's editor once the provider reports no cluster model.
      val banner = KubernetesSuggestClusterConfigurationPanel::class.java.declaredMethods
        .single { it.returnType == EditorNotificationPanel::class.java }
        .apply { isAccessible = true }.invoke(null, project, editor) as EditorNotificationPanel
      val links = banner.links()
      assertEquals(listOf("No Kubernetes cluster is configured", "Add cluster", "Don't show again"), listOf(banner.text) + links.map { it.text })
      // A lambda, so each call reads the property again.
      val dismissed = { PropertiesComponent.getInstance(project).isTrueValue("KUBERNETES_SUPPRESS_CONFIG_CLUSTER_SUGGESTION") }
      assertFalse(dismissed())
      // Index 1 is the Don't show again link.
      links[1].doClick()
      assertTrue(dismissed())
    }
  }

  /**
   * Depth-first over nested containers, collecting HyperlinkLabels in component order; a
   * HyperlinkLabel's own children are not searched.
   */
  private fun Container.links(): List<HyperlinkLabel> =
    components.flatMap { if (it is HyperlinkLabel) listOf(it) else (it as? Container)?.links().orEmpty() }
}
