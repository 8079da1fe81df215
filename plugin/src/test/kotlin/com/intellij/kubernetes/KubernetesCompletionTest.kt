/*
 * Checks completion in a manifest by calling every registered completion contributor directly on a
 * caret place marked in a YAML template. complete turns the template into plain text plus an
 * offset and writes it as app.yaml. It then builds an in-memory copy with the completion dummy
 * identifier at that offset and collects the lookup strings of all contributors, unfiltered.
 * other.yaml is written first, so its labels exist when label keys are completed in the
 * deployment.
 */
package com.intellij.kubernetes

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.completion.CompletionUtil
import com.intellij.codeInsight.completion.PlainPrefixMatcher
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFileFactory
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Job: completion in a manifest (the contributor registered in plugin.xml, with the model the provider would load). */
class KubernetesCompletionTest {
  private val deployment = """
    apiVersion: apps/v1
    kind: Deployment
    metadata:
      name: web
      labels:
        <labels>
    spec:
      <spec>
  """.trimIndent()

  @Test
  fun `keys under spec, kinds after kind and label keys of other manifests are offered`() {
    withLoadedModel { project, folder ->
      psiFile(project, folder, "other.yaml", "apiVersion: v1\nkind: Service\nmetadata:\n  name: db\nspec:\n  selector:\n    app: db\n    tier: back\n")
      val spec = complete(project, folder, deployment, "<spec>")
      assertTrue(spec.containsAll(listOf("replicas", "selector", "template")), spec.toString())
      val kinds = complete(project, folder, "apiVersion: example.com/v1\nkind: <kind>\n", "<kind>")
      assertTrue(kinds.containsAll(listOf("Deployment", "Service", "ConfigMap")), kinds.toString())
      assertEquals(listOf("app", "tier"), complete(project, folder, deployment, "<labels>"))
    }
  }

  private fun complete(project: Project, folder: java.nio.file.Path, template: String, marker: String): List<String> {
    // Blanks every other <word> placeholder, so each call has a single caret place: with marker
    // <spec>, the <labels> line of deployment becomes empty.
    val marked = template.replace(Regex("<\\w+>")) { if (it.value == marker) it.value else "" }
    val offset = marked.indexOf(marker)
    val text = marked.replace(marker, "")
    val original = psiFile(project, folder, "app.yaml", text)
    // Completion runs on a copy holding the dummy identifier at the caret, so the caret sits
    // inside a token while the original text stays untouched.
    val copy = PsiFileFactory.getInstance(project).createFileFromText(original.name, original.fileType,
      text.substring(0, offset) + CompletionUtil.DUMMY_IDENTIFIER_TRIMMED + text.substring(offset))
    // findElementAt on the copy gives the token at the caret; the invocation count is 1 and there
    // is no editor.
    val parameters = CompletionParameters(copy.findElementAt(offset)!!, original, CompletionType.BASIC, offset, 1, null)
    // The empty-prefix matcher lets every variant through, and the results are joined in
    // contributor order.
    return ExtensionPointName.create<CompletionContributor>("com.intellij.completion.contributor").extensionList.flatMap { contributor ->
      CompletionResultSet(PlainPrefixMatcher("")).also { contributor.fillCompletionVariants(parameters, it) }.results.map { it.lookupString }
    }
  }
}
