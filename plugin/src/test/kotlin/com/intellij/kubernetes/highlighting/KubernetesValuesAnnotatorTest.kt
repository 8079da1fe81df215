/*
 * Runs the annotators registered for the file's language on a Deployment manifest and pairs each
 * annotated text with its colour key.
 */
package com.intellij.kubernetes.highlighting

import com.intellij.kubernetes.psiFile
import com.intellij.kubernetes.withLoadedModel
import com.intellij.lang.LanguageAnnotators
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

/** Job: value colours of the annotator registered in plugin.xml, with the model the provider would load. */
class KubernetesValuesAnnotatorTest {
  @Test
  fun `numbers, API versions and kinds get their colours`() {
    withLoadedModel { project, folder ->
      val file = psiFile(project, folder, "app.yaml", "apiVersion: apps/v1\nkind: Deployment\nmetadata:\n  name: web\nspec:\n  replicas: 2\n")
      val colours = LanguageAnnotators.annotate(file).map { file.text.substring(it.startOffset, it.endOffset) to it.textAttributes }
      // Only the API version, the kind and the replicas number are annotated, in document order;
      // the name web and all keys get nothing.
      assertEquals(listOf("apps/v1" to KubernetesTextAttributeKeys.GVK, "Deployment" to KubernetesTextAttributeKeys.GVK, "2" to KubernetesTextAttributeKeys.NUMBER), colours)
    }
  }
}
