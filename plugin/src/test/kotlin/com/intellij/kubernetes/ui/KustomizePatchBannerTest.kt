/*
 * Checks that only a file listed under a kustomization's patchesStrategicMerge gets the patch
 * notification. It also checks that the resolver finds the kustomization entry naming that patch.
 * Three files are written before the project opens: the kustomization, the Deployment it lists as
 * a resource, and a patch of that same Deployment.
 */
package com.intellij.kubernetes.ui

import com.intellij.kubernetes.getKubernetesResolver
import com.intellij.kubernetes.useLoadedModel
import com.intellij.kubernetes.withHost
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import org.jetbrains.yaml.psi.YAMLFile
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.nio.file.Files

/** Job: the Kustomize patch banner. Begins behind the licence check, with the model the provider would load handed to the project. */
class KustomizePatchBannerTest {
  @Test
  fun `a strategic merge patch that a kustomization names gets the banner, whose link leads to that kustomization`() {
    val folder = Files.createTempDirectory("project")
    Files.writeString(folder.resolve("kustomization.yaml"), "resources:\n  - app.yaml\npatchesStrategicMerge:\n  - patch.yaml\n")
    Files.writeString(folder.resolve("app.yaml"), "apiVersion: apps/v1\nkind: Deployment\nmetadata:\n  name: web\n")
    Files.writeString(folder.resolve("patch.yaml"), "apiVersion: apps/v1\nkind: Deployment\nmetadata:\n  name: web\nspec:\n  replicas: 2\n")
    withHost { application ->
      val project = application.openProject(folder)
      useLoadedModel(project)
      val files = listOf("app.yaml", "patch.yaml").associateWith { LocalFileSystem.getInstance().refreshAndFindFileByNioFile(folder.resolve(it))!! }
      // Non-null notification data means the banner shows. app.yaml is listed as a resource, not a
      // patch, so it gets none.
      val banners = files.mapValues { (_, file) -> KustomizePatchNotificationProvider().collectNotificationData(project, file) != null }
      assertEquals(mapOf("app.yaml" to false, "patch.yaml" to true), banners)
      val patch = PsiManager.getInstance(project).findFile(files.getValue("patch.yaml")) as YAMLFile
      // The lookup starts from the patch file, and each result's element is the list entry in the
      // kustomization that names it.
      val links = getKubernetesResolver(project).findKustomizeStrategicMergePatchReferences(patch).toList()
      // Exactly one link is expected, since only one kustomization names patch.yaml.
      assertEquals(listOf("kustomization.yaml" to "patch.yaml"), links.map { it.element.containingFile.name to it.element.text })
    }
  }
}
