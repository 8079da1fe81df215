/*
 * Writes a Pod manifest into a temporary folder, then opens the folder as a project. It builds the
 * action's ModCommand for the file's PSI and executes it in batch. The file read back from disk
 * must start with the # no-k8s line, followed by the original text.
 */
package com.intellij.kubernetes.ui.intentions

import com.intellij.kubernetes.withHost
import com.intellij.modcommand.ActionContext
import com.intellij.modcommand.ModCommandExecutor
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.nio.file.Files

/** Job: "mark as non-Kubernetes file" (its availability check is behind the licence; the edit is tried behind it). */
class MarkAsNonK8sFileTest {
  @Test
  fun `the directive goes on top of the file`() {
    val folder = Files.createTempDirectory("project")
    val path = folder.resolve("app.yaml")
    Files.writeString(path, "apiVersion: v1\nkind: Pod\n")
    withHost { application ->
      val project = application.openProject(folder)
      // refreshAndFindFileByNioFile finds the file that java.nio wrote outside the IDE.
      val file = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(path)!!
      val context = ActionContext.from(PsiManager.getInstance(project).findFile(file)!!)
      ModCommandExecutor.getInstance().executeInBatch(context, MarkAsNonK8sFileModCommandAction().perform(context))
      assertEquals("# no-k8s\napiVersion: v1\nkind: Pod\n", Files.readString(path))
    }
  }
}
