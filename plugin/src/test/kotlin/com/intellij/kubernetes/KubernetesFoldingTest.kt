/*
 * Builds fold regions for a pod with the Kubernetes folding builder and checks the placeholder of
 * each region and which region starts collapsed.
 */
package com.intellij.kubernetes

import com.intellij.lang.folding.FoldingBuilderEx
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileDocumentManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

/** Job: folding of manifests by the builder registered in plugin.xml, with the model the provider would load. */
class KubernetesFoldingTest {
  @Test
  fun `containers, env vars and documents get their placeholders`() {
    withLoadedModel { project, folder ->
      val file = psiFile(project, folder, "pod.yaml", """
        apiVersion: v1
        kind: Pod
        metadata:
          name: web
        spec:
          containers:
            - name: web
              image: nginx
              env:
                - name: A
                  value: "1"
      """.trimIndent() + "\n")
      // filterIsInstance skips the other registered builders, and single fails unless exactly one
      // Kubernetes builder is registered.
      val builder = ExtensionPointName.create<FoldingBuilderEx>("com.intellij.lang.foldingBuilder").extensionList.filterIsInstance<KubernetesFoldingBuilder>().single()
      val regions = builder.buildFoldRegions(file, FileDocumentManager.getInstance().getDocument(file.virtualFile)!!, false)
      val placeholders = regions.map { builder.getPlaceholderText(it.element, it.range) }
      // Only placeholders that start with - or hold a space are compared; the others are filtered
      // out, and the !! fails on a null placeholder.
      assertEquals(listOf("--- web: v1/Pod", "<1 item: core.v1.Container[]>", "web (nginx)", "<1 item: core.v1.EnvVar[]>", "A = 1"),
                   placeholders.filter { it!!.startsWith("-") || it.contains(' ') })
      // Of all the regions, only the env var's starts collapsed.
      assertEquals(listOf("A = 1"), regions.filter { builder.isCollapsedByDefault(it) }.map { builder.getPlaceholderText(it.element, it.range) })
    }
  }
}
