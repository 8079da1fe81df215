/*
 * Checks that a JSON Deployment gets exactly one available schema, the Deployment one, which
 * points into the shared definitions file. It also checks that the catalog exclusions keep
 * kustomization.yaml out but not the JSON manifest.
 */
package com.intellij.kubernetes

import com.jetbrains.jsonSchema.ide.JsonSchemaService
import com.jetbrains.jsonSchema.remote.JsonSchemaCatalogExclusion
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import kotlin.io.path.Path
import kotlin.io.path.readText

/** Job: JSON manifests through JSON Schema (the factory registered in plugin.xml, with the model and schemas the provider would load). */
class KubernetesJsonSchemaTest {
  @Test
  fun `a JSON Deployment gets the Deployment schema, and kustomization files are kept out of the catalog`() {
    withLoadedModel { project, folder ->
      val file = psiFile(project, folder, "app.json", """{"apiVersion": "apps/v1", "kind": "Deployment", "metadata": {"name": "web"}}""").virtualFile
      // Keeps only the providers that report themselves available for this file.
      val schemas = JsonSchemaService.get(project).getProviders().filter { it.isAvailable(file) }
      assertEquals(listOf("apps_v1_Deployment.json"), schemas.map { it.schemaFile!!.name })
      assertTrue("_definitions.json#/definitions/io.k8s.api.apps.v1.Deployment" in Path(schemas.single().schemaFile!!.path).readText())
      val kustomization = psiFile(project, folder, "kustomization.yaml", "resources: []\n").virtualFile
      // A file counts as excluded when any registered exclusion excludes it; the results are
      // listed for the kustomization first, then for the JSON file.
      assertEquals(listOf(true, false), listOf(kustomization, file).map { f -> JsonSchemaCatalogExclusion.EP_NAME.extensionList.any { it.isExcluded(f) } })
    }
  }
}
