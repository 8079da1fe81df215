/*
 * Asks the application's KubernetesYamlDetector service about four YAML files written into a
 * project and checks which of them look like manifests.
 */
package com.intellij.kubernetes

import com.intellij.openapi.components.service
import com.intellij.openapi.vfs.LocalFileSystem
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.nio.file.Files

class KubernetesYamlDetectorTest {
  @Test
  fun `a manifest needs apiVersion and kind at the top, and the no-k8s directive opts it out`() {
    val folder = Files.createTempDirectory("project")
    val files = mapOf(
      "deployment.yaml" to "apiVersion: apps/v1\nkind: Deployment\nmetadata:\n  name: web\n---\napiVersion: v1\nkind: Service\n",
      "only-kind.yaml" to "kind: Deployment\nmetadata:\n  name: web\n",
      "nested.yaml" to "spec:\n  apiVersion: v1\n  kind: Pod\n",
      "opted-out.yaml" to "# no-k8s\napiVersion: v1\nkind: Pod\n",
    )
    files.forEach { (name, text) -> Files.writeString(folder.resolve(name), text) }
    val answers = withHost { application ->
      val project = application.openProject(folder)
      files.keys.associateWith { name ->
        service<KubernetesYamlDetector>().looksLikeKubernetesYaml(project, LocalFileSystem.getInstance().findFileByNioFile(folder.resolve(name))!!)
      }
    }
    // only-kind.yaml lacks apiVersion, nested.yaml has both keys only under spec, and
    // opted-out.yaml starts with # no-k8s, so only deployment.yaml passes.
    assertEquals(mapOf("deployment.yaml" to true, "only-kind.yaml" to false, "nested.yaml" to false, "opted-out.yaml" to false), answers)
  }
}
