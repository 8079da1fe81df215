package com.intellij.kubernetes

import com.intellij.codeInspection.InspectionEngine
import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiFile
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Job: the schema inspections registered in plugin.xml, with the model the provider would load, (the fix of a duplicated env var is tried in its own test). */
class KubernetesInspectionsTest {
  private fun problems(file: PsiFile): Map<String, List<ProblemDescriptor>> {
    val tools = ExtensionPointName.create<LocalInspectionTool>("com.intellij.localInspection").extensionList
    return tools.associate { it.javaClass.simpleName to InspectionEngine.inspect(it, file, true) }
  }

  @Test
  fun `unknown, missing and wrong parts of a Deployment, and a read-only resource, are reported`() {
    withLoadedModel { project, folder ->
      val deployment = psiFile(project, folder, "app.yaml", "apiVersion: apps/v1\nkind: Deployment\nmetadata:\n  name: web\n  colour: red\nspec:\n  replicas: many\n")
      val found = problems(deployment).mapValues { (_, descriptors) -> descriptors.map { it.psiElement.text } }
      assertEquals(listOf("colour"), found["KubernetesUnknownKeysInspection"]?.map { it.substringBefore(':') })
      assertEquals(listOf("many"), found["KubernetesUnknownValuesInspection"])
      assertTrue(found["KubernetesMissingKeysInspection"]!!.isNotEmpty(), found.toString())
      val status = psiFile(project, folder, "status.yaml", "apiVersion: v1\nkind: ComponentStatus\nmetadata:\n  name: etcd\n")
      assertEquals(listOf("kind: ComponentStatus"), problems(status)["KubernetesNonEditableResourcesInspection"]!!.map { it.psiElement.text })
    }
  }
}
