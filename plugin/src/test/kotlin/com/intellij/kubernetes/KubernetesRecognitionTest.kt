/*
 * Writes YAML and JSON files into a project and asks isKubernetesYaml or isKubernetesJson, chosen
 * by extension, whether each one is a Kubernetes file. A second test checks that the cluster API
 * service cannot be obtained without a licence.
 */
package com.intellij.kubernetes

import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.openapi.components.service
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test
import java.nio.file.Files

class KubernetesRecognitionTest {
  @Test
  fun `YAML and JSON manifests are recognised by apiVersion and kind, kustomization by name, not once marked`() {
    val folder = Files.createTempDirectory("project")
    // app.yaml holds two documents, marked.yaml starts with the # no-k8s comment, and
    // kustomization.yaml has no apiVersion or kind at all.
    val files = mapOf(
      "app.yaml" to "apiVersion: apps/v1\nkind: Deployment\nmetadata:\n  name: web\n---\napiVersion: v1\nkind: Service\n",
      "notes.yaml" to "title: notes\nitems: [a, b]\n",
      "marked.yaml" to "# no-k8s\napiVersion: v1\nkind: Pod\n",
      "kustomization.yaml" to "resources:\n  - app.yaml\n",
      "pod.json" to "{\"apiVersion\": \"v1\", \"kind\": \"Pod\", \"metadata\": {\"name\": \"p\"}}",
      "data.json" to "{\"name\": \"x\"}",
    )
    files.forEach { (name, text) -> Files.writeString(folder.resolve(name), text) }
    val answers = withHost { application ->
      val project = application.openProject(folder)
      files.keys.associateWith { name ->
        val psi = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().refreshAndFindFileByNioFile(folder.resolve(name))!!)
        if (name.endsWith(".json")) isKubernetesJson(psi) else isKubernetesYaml(psi)
      }
    }
    // notes.yaml and data.json lack apiVersion and kind, and marked.yaml carries the opt-out
    // comment, so these three are the ones rejected.
    assertEquals(mapOf("app.yaml" to true, "notes.yaml" to false, "marked.yaml" to false, "kustomization.yaml" to true, "pod.json" to true, "data.json" to false), answers)
  }

  @Test
  fun `the cluster API refuses without a licence`() {
    withHost { application ->
      val project = application.openProject(Files.createTempDirectory("project"))
      // Merely getting the provider service throws IllegalStateException.
      assertThrows(IllegalStateException::class.java) { project.service<KubernetesApiProvider>() }
    }
  }
}
