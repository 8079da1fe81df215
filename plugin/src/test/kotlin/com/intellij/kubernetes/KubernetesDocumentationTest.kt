/*
 * Asks the YAML documentation providers for the docs of a field and of a manifest's kind, taking
 * the first provider that answers.
 */
package com.intellij.kubernetes

import com.intellij.lang.LanguageDocumentation
import org.jetbrains.yaml.YAMLLanguage
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Job: quick documentation, by the provider registered in plugin.xml, with the model the provider would load. */
class KubernetesDocumentationTest {
  @Test
  fun `a field and a kind are documented from the model`() {
    withLoadedModel { project, folder ->
      val file = psiFile(project, folder, "app.yaml", "---\napiVersion: apps/v1\nkind: Deployment\nspec:\n  replicas: 2\n")
      val providers = LanguageDocumentation.providers(YAMLLanguage.INSTANCE)
      // firstNotNullOf throws when no provider gives a doc, which fails the test.
      fun doc(offset: Int) = providers.firstNotNullOf { it.generateDoc(file.findElementAt(offset), null) }
      val field = doc(file.text.indexOf("replicas"))
      assertTrue(field.startsWith("<b>replicas:</b>") && "integer" in field && "No description" !in field, field)
      // Offset 0 is on the --- separator, ahead of any key, and still yields the kind's
      // documentation under its model name.
      val kind = doc(0)
      assertTrue(kind.startsWith("<b>io.k8s.api.apps.v1.Deployment</b>") && "Deployment enables" in kind, kind)
    }
  }
}
