/*
 * Covers two things: asking for the model provider service without a licence throws, and a model
 * loaded for the default version maps each YAML document to a root by apiVersion and kind. The
 * second test writes a four-document file and opens the project. It then loads the model directly
 * instead of through the provider and looks up one root per document.
 */
package com.intellij.kubernetes.model

import com.intellij.kubernetes.KubernetesModelProvider
import com.intellij.kubernetes.withHost
import com.intellij.openapi.components.service
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import org.jetbrains.yaml.psi.YAMLFile
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files

/** Job: load the resource model. The provider refuses without a licence; the test begins behind it, with the model it would load. */
class KubernetesModelTest {
  @Test
  fun `the model provider refuses without a licence`() {
    // The failure comes from looking up the service itself, so no model is ever loaded here.
    withHost { assertThrows(IllegalStateException::class.java) { service<KubernetesModelProvider>() } }
  }

  @Test
  fun `each document's root is found by apiVersion and kind, its children typed, and an unknown kind is reported`() {
    val folder = Files.createTempDirectory("project")
    Files.writeString(folder.resolve("app.yaml"), """
      apiVersion: apps/v1
      kind: Deployment
      metadata: {name: web}
      ---
      apiVersion: v1
      kind: Pod
      ---
      apiVersion: v1
      kind: Service
      ---
      apiVersion: v1
      kind: Gadget
    """.trimIndent())
    withHost { application ->
      val project = application.openProject(folder)
      val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().refreshAndFindFileByNioFile(folder.resolve("app.yaml"))!!) as YAMLFile
      val model = RegularKubernetesModel.load(DEFAULT_K8S_VERSION)
      // The roots follow document order: Deployment, Pod, Service, Gadget.
      val roots = file.documents.map { model.getRoot(it) }
      for (root in roots.take(3)) {
        // Metadata is expected on every known kind, even the Pod and Service documents that have
        // no body.
        assertNotNull(root.getDefaultType().findFeatureByName("metadata"), root.name)
      }
      assertNotNull(roots[0].getDefaultType().findFeatureByName("spec"))
      // Gadget is not a known kind, so its root is named as undefined instead of as a type.
      assertTrue(roots[3].name.contains("undefined"), roots[3].name)
      // Three distinct names show that the three known kinds each got their own root.
      assertEquals(3, roots.take(3).map { it.name }.distinct().size)
    }
  }
}
