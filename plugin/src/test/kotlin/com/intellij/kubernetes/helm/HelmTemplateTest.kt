/*
 * Tests Helm template support on a small chart that withChart writes from a map of relative paths
 * to texts, handing each block the project and the chart's root folder. A .Values path in a
 * template resolves to its key in values.yaml, and that link feeds the unknown-value inspection,
 * completion, the folding of an action into its value and a rename across both files. The last
 * test checks which duplicated YAML keys the suppressor lets pass. Offsets in the assertions come
 * from the same strings the chart is written from, so editing a text moves its offsets with it.
 */
package com.intellij.kubernetes.helm

import com.goide.template.psi.GoTemplateFile
import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.helm.gotpl.GoTemplateFoldingBuilder
import com.intellij.kubernetes.helm.gotpl.inspections.StandardYamlInspectionSuppressor
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.yaml.YAMLLanguage
import com.intellij.refactoring.rename.PsiElementRenameHandler
import com.intellij.refactoring.rename.RenameHandler
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import standin.host.HostRunner
import java.nio.file.Files

class HelmTemplateTest {
  /**
   * The first line uses a key that values.yaml defines and the second a key defined nowhere, so
   * each test sees one resolvable and one unresolvable value.
   */
  private val template = "image: {{ .Values.image.tag }}\nmissing: {{ .Values.nope | quote }}\n"
  private val chart = mapOf(
    "app/Chart.yaml" to "apiVersion: v2\nname: app\nversion: 1.0.0\n",
    "app/values.yaml" to "image:\n  tag: \"1.2\"\n",
    "app/templates/deployment.yaml" to template)

  @Test
  fun `a value used in a template leads to values yaml, an unknown value is reported`() {
    withChart(chart) { project, folder ->
      val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("app/templates/deployment.yaml"))!!)
      assertTrue(file is GoTemplateFile, file.toString())
      // indexOf("tag") is 24, inside the last segment of .Values.image.tag, so the reference found
      // there resolves to the tag key nested under image.
      val target = file!!.findReferenceAt(template.indexOf("tag"))!!.resolve() as YAMLKeyValue
      assertEquals("app/values.yaml" to "tag", folder.relativize(target.getVfsFile()!!.toNioPath()).toString() to target.keyText)

      val problems = printed { HostRunner.open(project, "app/templates/deployment.yaml") }.filter { it.startsWith("HelmUnknownValues") }
      val nope = template.indexOf("nope")
      assertEquals(listOf("HelmUnknownValues\tapp/templates/deployment.yaml:2\t($nope,${nope + 4})\tCannot find a definition of this value in the chart"), problems)

      val variants = printed { HostRunner.complete(project, "app/templates/deployment.yaml", template.indexOf("tag")) }
      assertTrue("tag" in variants, variants.toString())

      val folds = GoTemplateFoldingBuilder().buildFoldRegions(file, FileDocumentManager.getInstance().getDocument(file.virtualFile)!!, false)
      // The fold covers the whole action, from offset 7 after "image: " to 30, and shows the value
      // 1.2 from values.yaml without its quotes.
      assertEquals(listOf("(7,30) 1.2"), folds.map { "${it.range} ${it.placeholderText}" })
    }
  }

  @Test
  fun `a value renamed at its use in a template is renamed in values yaml and at every use`() {
    withChart(chart) { project, folder ->
      val document = FileDocumentManager.getInstance().getDocument(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("app/templates/deployment.yaml"))!!)!!
      val editor = EditorFactory.getInstance().createEditor(document, project).apply { caretModel.moveToOffset(template.indexOf("tag") + 1) }
      val context = SimpleDataContext.builder().add(CommonDataKeys.EDITOR, editor).add(PsiElementRenameHandler.DEFAULT_NAME, "version").build()
      // The first registered handler that accepts the context runs, and it takes the new name from
      // DEFAULT_NAME rather than asking for it.
      RenameHandler.EP_NAME.extensionList.first { it.isAvailableOnDataContext(context) }.invoke(project, editor, null, context)
      // Saving writes the renamed documents to disk, because the assertions read the files with
      // Files and not through the editor.
      FileDocumentManager.getInstance().saveAllDocuments()
      assertEquals("image:\n  version: \"1.2\"\n", Files.readString(folder.resolve("app/values.yaml")))
      assertEquals(template.replace("tag", "version"), Files.readString(folder.resolve("app/templates/deployment.yaml")))
    }
  }

  @Test
  fun `repeated keys are allowed only in a mapping that a template condition splits`() {
    val text = "{{- if .Values.a }}\nname: x\n{{- else }}\nname: y\n{{- end }}\nplain:\n  k: 1\n  k: 2\n"
    withChart(chart + ("app/templates/service.yaml" to text)) { project, folder ->
      val file = LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("app/templates/service.yaml"))!!
      val yaml = PsiManager.getInstance(project).findViewProvider(file)!!.getPsi(YAMLLanguage.INSTANCE)!!
      val suppressed = PsiTreeUtil.findChildrenOfType(yaml, YAMLKeyValue::class.java)
        .map { it.keyText to StandardYamlInspectionSuppressor().isSuppressedFor(it, "YAMLDuplicatedKeys") }
      // Suppression goes by mapping: the top-level mapping holds an if/else, so all its keys,
      // plain included, are suppressed, while the mapping under plain has no condition and its
      // repeated k stays reported.
      assertEquals(listOf("name" to true, "name" to true, "plain" to true, "k" to false, "k" to false), suppressed)
    }
  }
}
