package com.intellij.kubernetes.model

import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.withHost
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.yaml.meta.model.YamlReferenceType
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLScalar
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import java.nio.file.Files

/** Job: the references the schema declares. Begins behind the licence check, at the meta types of the model the provider would load. */
class KustomizeReferencesTest {
  @Test
  fun `a kustomization's existing file resolves and its missing file is reported`() {
    val folder = Files.createTempDirectory("project")
    Files.writeString(folder.resolve("app.yaml"), "apiVersion: v1\nkind: Service\nmetadata:\n  name: web\n")
    Files.writeString(folder.resolve("kustomization.yaml"), "resources:\n  - app.yaml\n  - ./missing.yaml\n")
    withHost { application ->
      val project = application.openProject(folder)
      val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().refreshAndFindFileByNioFile(folder.resolve("kustomization.yaml"))!!) as YAMLFile
      val provider = RegularKubernetesModel.load(DEFAULT_K8S_VERSION).metaTypeProvider
      val (existing, missing) = PsiTreeUtil.findChildrenOfType(file, YAMLScalar::class.java).toList()
      val type = provider.getMetaTypeProxy(existing)!!.metaType as YamlReferenceType
      assertEquals("app.yaml", (type.getReferencesFromValue(existing).last().resolve() as PsiFile).name)
      assertNull(type.getReferencesFromValue(missing).last().resolve())
      val problems = listOf(existing, missing).map { scalar ->
        ProblemsHolder(InspectionManager.getInstance(project), file, false).also { type.validateScalarValue(scalar, it) }.results.size
      }
      assertEquals(listOf(0, 1), problems)
    }
  }
}
