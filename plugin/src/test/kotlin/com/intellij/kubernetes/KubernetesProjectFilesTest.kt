/*
 * Builds a project holding a Helm chart whose charts folder contains a packaged dependency, plus
 * YAML and JSON manifests and a kustomization. It then checks the icon the registered providers
 * give each path. It also checks what the single registered tree structure provider makes of the
 * dependency archive, a gzip tar with one entry, dep/Chart.yaml.
 */
package com.intellij.kubernetes

import com.intellij.ide.IconProvider
import com.intellij.ide.projectView.TreeStructureProvider
import com.intellij.ide.projectView.impl.nodes.PsiDirectoryNode
import com.intellij.ide.projectView.impl.nodes.PsiFileNode
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.nio.file.Files

/** Job: file icons and the project tree (the icon and tree structure providers registered in plugin.xml). */
class KubernetesProjectFilesTest {
  @Test
  fun `manifests, kustomizations and chart files get their icons, and a packaged dependency opens as a folder`() {
    val folder = Files.createTempDirectory("project")
    Files.createDirectories(folder.resolve("chart/templates"))
    Files.createDirectories(folder.resolve("chart/charts"))
    Files.writeString(folder.resolve("chart/Chart.yaml"), "apiVersion: v2\nname: chart\nversion: 0.1.0\n")
    Files.writeString(folder.resolve("chart/values.yaml"), "replicas: 1\n")
    Files.writeString(folder.resolve("chart/templates/pod.yaml"), "apiVersion: v1\nkind: Pod\n")
    // Written before the host starts, so the project opens with the whole chart already on disk.
    TarArchiveOutputStream(GzipCompressorOutputStream(Files.newOutputStream(folder.resolve("chart/charts/dep-0.1.0.tgz")))).use { tar ->
      val chartYaml = "apiVersion: v2\nname: dep\nversion: 0.1.0\n".toByteArray()
      // A tar entry needs its size before its bytes are written, and the stream refuses more bytes
      // than that.
      tar.putArchiveEntry(TarArchiveEntry("dep/Chart.yaml").apply { size = chartYaml.size.toLong() })
      tar.write(chartYaml)
      tar.closeArchiveEntry()
    }
    withHost { application ->
      val project = application.openProject(folder)
      psiFile(project, folder, "app.yaml", "apiVersion: v1\nkind: Pod\n")
      psiFile(project, folder, "app.json", """{"apiVersion": "v1", "kind": "Pod"}""")
      psiFile(project, folder, "kustomization.yaml", "resources: []\n")
      val psiManager = PsiManager.getInstance(project)
      val file = { path: String -> LocalFileSystem.getInstance().refreshAndFindFileByNioFile(folder.resolve(path))!! }
      val icons = ExtensionPointName.create<IconProvider>("com.intellij.iconProvider").extensionList
      // A path is looked up as a file first, then as a directory; the first provider that gives an
      // icon wins, and null means none did.
      val icon = { path: String -> icons.firstNotNullOfOrNull { it.getIcon(psiManager.findFile(file(path)) ?: psiManager.findDirectory(file(path))!!, 0) } }
      // Expected icons pair up with the paths below by position: the chart folder gets
      // HelmDirectory and its template file gets Helm.
      assertEquals(listOf(KubernetesIcons.Kubernetes_Y, KubernetesIcons.Kubernetes_J, KubernetesIcons.Kustomize, KubernetesIcons.HelmDirectory,
                          KubernetesIcons.HelmChart, KubernetesIcons.HelmValues, KubernetesIcons.Helm),
                   listOf("app.yaml", "app.json", "kustomization.yaml", "chart", "chart/Chart.yaml", "chart/values.yaml", "chart/templates/pod.yaml").map(icon))

      val charts = psiManager.findDirectory(file("chart/charts"))!!
      val tree = ExtensionPointName.create<TreeStructureProvider>(TreeStructureProvider.EP_NAME).extensionList.single()
      // The charts folder node is given one file node per file in it, which here is only the .tgz.
      val children = tree.modify(PsiDirectoryNode(project, charts, null), charts.files.map { PsiFileNode(project, it, null) }, null)
      val dependency = children.single() as PsiDirectoryNode
      // The directory node that replaces the archive has one child folder, dep, which is the top
      // folder inside the archive.
      assertEquals(listOf("dep"), dependency.children.map { (it as PsiDirectoryNode).value.name })
    }
  }
}
