/*
 * Builds a chart whose helpers file defines a named template that the deployment uses through
 * include and through template. The test checks that both uses resolve to the defining string
 * literal. Find usages must return both uses in text order, and again on a second search. Renaming
 * from the first use must rewrite the definition and both uses on disk.
 */
package com.intellij.kubernetes.helm

import com.goide.template.psi.GoTemplateStringLiteral
import com.intellij.find.findUsages.FindUsagesHandlerFactory
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.refactoring.rename.PsiElementRenameHandler
import com.intellij.refactoring.rename.RenameHandler
import com.intellij.usageView.UsageInfo
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.nio.file.Files

class HelmNamedTemplateTest {
  private val helpers = "{{- define \"app.name\" -}}\n{{ .Chart.Name }}\n{{- end }}\n"
  private val deployment = "metadata:\n  name: {{ include \"app.name\" . }}\n  labels:\n    app: {{ template \"app.name\" . }}\n"

  @Test
  fun `uses of a named template resolve to its definition, are found and renamed with it`() {
    val files = mapOf("app/Chart.yaml" to "apiVersion: v2\nname: app\nversion: 1.0.0\n",
                      "app/templates/_helpers.tpl" to helpers, "app/templates/deployment.yaml" to deployment)
    withChart(files) { project, folder ->
      fun psi(path: String) = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve(path))!!)!!
      // findElementAt gives the leaf inside the quoted name, and its parent is the literal that
      // acts as the definition; the cast fails for any other parent type.
      val definition = psi("app/templates/_helpers.tpl").findElementAt(helpers.indexOf("app.name"))!!.parent as GoTemplateStringLiteral
      // Each match offset is moved one character into the name, to the "p" of app, before asking
      // for the reference there.
      val uses = Regex("app.name").findAll(deployment).map { psi("app/templates/deployment.yaml").findReferenceAt(it.range.first + 1)!! }.toList()
      assertEquals(listOf(definition, definition), uses.map { it.resolve() })

      // The first factory that accepts the definition builds the handler; false asks for a handler
      // for a usage search, not for highlighting usages.
      val handler = FindUsagesHandlerFactory.EP_NAME.extensionList.first { it.canFindUsages(definition) }.createFindUsagesHandler(definition, false)!!
      val found = mutableListOf<UsageInfo>()
      handler.processElementUsages(definition, { found.add(it) }, handler.findUsagesOptions)
      // The found usages must be the two use elements, in the order they appear in the text.
      assertEquals(uses.map { it.element }, found.map { it.element })
      // A search run again, as the usages view reruns it, finds them again.
      val foundAgain = mutableListOf<UsageInfo>()
      handler.processElementUsages(definition, { foundAgain.add(it) }, handler.findUsagesOptions)
      assertEquals(found.map { it.element }, foundAgain.map { it.element })

      val document = FileDocumentManager.getInstance().getDocument(psi("app/templates/deployment.yaml").virtualFile)!!
      // Places the caret one character into the first use, so the rename starts from a use rather
      // than from the definition.
      val editor = EditorFactory.getInstance().createEditor(document, project).apply { caretModel.moveToOffset(deployment.indexOf("app.name") + 1) }
      // DEFAULT_NAME gives the handler the new name chart.name together with the editor.
      val context = SimpleDataContext.builder().add(CommonDataKeys.EDITOR, editor).add(PsiElementRenameHandler.DEFAULT_NAME, "chart.name").build()
      RenameHandler.EP_NAME.extensionList.first { it.isAvailableOnDataContext(context) }.invoke(project, editor, null, context)
      FileDocumentManager.getInstance().saveAllDocuments()
      // Expected texts come from replacing every app.name, so the definition and both uses must
      // all change.
      assertEquals(helpers.replace("app.name", "chart.name"), Files.readString(folder.resolve("app/templates/_helpers.tpl")))
      assertEquals(deployment.replace("app.name", "chart.name"), Files.readString(folder.resolve("app/templates/deployment.yaml")))
    }
  }
}
