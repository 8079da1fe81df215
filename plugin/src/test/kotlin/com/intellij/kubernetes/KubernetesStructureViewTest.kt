/*
 * Opens a one-document manifest, walks the YAML structure view built for it, and records each
 * element's depth together with its description.
 */
package com.intellij.kubernetes

import com.intellij.ide.structureView.StructureViewWalker
import com.intellij.ide.structureView.TreeBasedStructureViewBuilder
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import org.jetbrains.yaml.structureView.YAMLStructureViewFactory
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.nio.file.Files

class KubernetesStructureViewTest {
  @Test
  fun `the structure of a manifest lists its documents and keys with their values`() {
    val folder = Files.createTempDirectory("project")
    Files.writeString(folder.resolve("app.yaml"), "apiVersion: v1\nkind: Pod\nmetadata:\n  name: web\n")
    val lines = withHost { application ->
      val project = application.openProject(folder)
      val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().refreshAndFindFileByNioFile(folder.resolve("app.yaml"))!!)!!
      // The cast fails unless the factory returns a tree-based builder.
      val builder = YAMLStructureViewFactory().getStructureViewBuilder(file) as TreeBasedStructureViewBuilder
      buildList { StructureViewWalker.walk(builder, null) { element, depth -> add(depth to StructureViewWalker.describe(element)) } }
    }
    // Depths below 2 are left out; from there on, a scalar key appears as key - value and a
    // mapping key stands alone, with its children one level deeper.
    assertEquals(listOf(2 to "apiVersion - v1", 2 to "kind - Pod", 2 to "metadata", 3 to "name - web"), lines.filter { it.first >= 2 })
  }
}
