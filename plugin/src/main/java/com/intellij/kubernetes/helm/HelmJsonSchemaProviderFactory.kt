/*
 * Gives the JSON schema framework the schema file providers from the project's
 * HelmJsonSchemaService, looking the service up again on each call.
 */
package com.intellij.kubernetes.helm

import com.intellij.openapi.project.Project
import com.jetbrains.jsonSchema.extension.JsonSchemaFileProvider
import com.jetbrains.jsonSchema.extension.JsonSchemaProviderFactory

class HelmJsonSchemaProviderFactory : JsonSchemaProviderFactory {

  override fun getProviders(project: Project): List<JsonSchemaFileProvider> = project.getService(HelmJsonSchemaService::class.java).getJsonSchemaFileProviders()
}
