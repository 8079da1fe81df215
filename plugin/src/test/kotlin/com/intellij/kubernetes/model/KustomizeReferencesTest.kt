/*
 * Checks that each entry under a kustomization's resources list resolves to a project file when
 * that file exists. It also checks that the unknown-values inspection flags the entry whose file
 * is missing. Both files are written before the project opens, and the model is handed to the
 * project before the kustomization is read.
 */
package com.intellij.kubernetes.model

import com.intellij.codeInspection.InspectionEngine
import com.intellij.codeInspection.ProblemDescriptorBase
import com.intellij.kubernetes.KubernetesUnknownValuesInspection
import com.intellij.kubernetes.useLoadedModel
import com.intellij.kubernetes.withHost
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLScalar
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.nio.file.Files

/** Job: the references the schema declares. Begins behind the licence check, with the model the provider would load handed to the project. */
class KustomizeReferencesTest {
  @Test
  fun `a kustomization's existing file resolves and its missing file is reported`() {
    val folder = Files.createTempDirectory("project")
    Files.writeString(folder.resolve("app.yaml"), "apiVersion: v1\nkind: Service\nmetadata:\n  name: web\n")
    Files.writeString(folder.resolve("kustomization.yaml"), "resources:\n  - app.yaml\n  - ./missing.yaml\n")
    withHost { application ->
      val project = application.openProject(folder)
      useLoadedModel(project)
      val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().refreshAndFindFileByNioFile(folder.resolve("kustomization.yaml"))!!) as YAMLFile
      // Only the two list items are scalars, since resources is a key. For each item the last
      // reference is taken, and a missing file gives null.
      val targets = PsiTreeUtil.findChildrenOfType(file, YAMLScalar::class.java).map { (it.references.last().resolve() as? PsiFile)?.name }
      assertEquals(listOf("app.yaml", null), targets)
      val problems = InspectionEngine.inspect(KubernetesUnknownValuesInspection(), file, false).map { file.text.substring((it as ProblemDescriptorBase).textRange!!.startOffset, it.textRange!!.endOffset) }
      // The flagged range covers the whole ./missing.yaml text, leading ./ included, not just the
      // file name.
      assertEquals(listOf("./missing.yaml"), problems)
    }
  }
}
