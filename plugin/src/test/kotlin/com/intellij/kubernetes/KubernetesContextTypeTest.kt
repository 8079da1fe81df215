/*
 * Checks that the single registered live-template context allows templates only in a document that
 * holds no resource yet.
 */
package com.intellij.kubernetes

import com.intellij.codeInsight.template.TemplateContextType
import com.intellij.openapi.extensions.ExtensionPointName
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.nio.file.Files

/** Job: the live-template context registered in plugin.xml. */
class KubernetesContextTypeTest {
  @Test
  fun `templates are offered in an empty document, not inside a resource`() {
    val folder = Files.createTempDirectory("project")
    withHost { application ->
      val project = application.openProject(folder)
      val context = ExtensionPointName.create<TemplateContextType>("com.intellij.liveTemplateContext").extensionList.single()
      val file = psiFile(project, folder, "app.yaml", "apiVersion: v1\nkind: Pod\n---\nnew\n")
      // Offset 3 falls inside apiVersion of the first document, while textLength - 3 is 30 of 33,
      // the e of new after the --- separator.
      assertEquals(listOf(false, true), listOf(3, file.textLength - 3).map { context.isInContext(file, it) })
    }
  }
}
