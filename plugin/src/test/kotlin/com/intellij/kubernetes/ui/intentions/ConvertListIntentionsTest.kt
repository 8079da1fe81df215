/*
 * Writes a Pod and Service file of two documents into a project with a loaded model. From all
 * registered intention actions it picks the single one available near the file's start, which
 * folds the documents into one List document. The single intention then available unfolds that
 * List again. The kinds and the document count are checked after each step.
 */
package com.intellij.kubernetes.ui.intentions

import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction
import com.intellij.kubernetes.psiFile
import com.intellij.kubernetes.withLoadedModel
import com.intellij.openapi.extensions.ExtensionPointName
import org.jetbrains.yaml.psi.YAMLFile
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

/** Job: the list <-> multi-document intentions registered in plugin.xml, with the model the provider would load. */
class ConvertListIntentionsTest {
  @Test
  fun `a multi-document file becomes a List and back`() {
    withLoadedModel { project, folder ->
      val intentions = ExtensionPointName.create<Any>("com.intellij.intentionAction").extensionList.filterIsInstance<PsiElementBaseIntentionAction>()
      val file = psiFile(project, folder, "app.yaml", "apiVersion: v1\nkind: Pod\nmetadata:\n  name: a\n---\napiVersion: v1\nkind: Service\nmetadata:\n  name: b\n")
      // single fails unless exactly one registered intention is offered at offset 1, so a second
      // intention available there would break this test.
      val toList = intentions.single { it.isAvailable(project, null, file.findElementAt(1)!!) }
      toList.invoke(project, null, file.findElementAt(1)!!)
      assertEquals(listOf("List", "Pod", "Service"), kinds(file.text))
      assertEquals(1, (file as YAMLFile).documents.size)
      val back = intentions.single { it.isAvailable(project, null, file.findElementAt(1)!!) }
      back.invoke(project, null, file.findElementAt(1)!!)
      assertEquals(listOf("Pod", "Service"), kinds(file.text))
      assertEquals(2, file.documents.size)
    }
  }

  /**
   * Every kind value in text order; for a List, its own kind comes before the kinds of its items.
   */
  private fun kinds(text: String) = Regex("kind: (\\w+)").findAll(text).map { it.groupValues[1] }.toList()
}
