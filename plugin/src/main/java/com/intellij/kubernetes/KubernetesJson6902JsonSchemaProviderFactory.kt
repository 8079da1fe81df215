/*
 * Supplies each project with one JSON schema provider whose schema text comes from an embedded
 * classpath resource held in an in-memory LightVirtualFile. getProviders reads the resource again
 * on every call and pairs the resulting file with the project's PsiManager.
 */
package com.intellij.kubernetes

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.testFramework.LightVirtualFile
import com.intellij.util.ReflectionUtil
import com.jetbrains.jsonSchema.extension.JsonSchemaFileProvider
import com.jetbrains.jsonSchema.extension.JsonSchemaProviderFactory

class KubernetesJson6902JsonSchemaProviderFactory : JsonSchemaProviderFactory {

  override fun getProviders(project: Project): List<JsonSchemaFileProvider> {
    val file = loadSchemaFile()
    val manager = project.service<PsiManager>()
    return mutableListOf(KubernetesJson6902JsonSchemaProvider(file, manager))
  }

  companion object {
    private const val schemaName = "rfc6902-schema.json"
    private const val schemaPath = "rfc6902-spec/rfc6902-schema.json"

    private fun loadSchemaFile(): VirtualFile {
      // The resource is resolved through the class loader of the class that ReflectionUtil reports
      // as the grand caller, so the resource must be visible to that loader; a null caller fails
      // at the not-null assertion.
      val grandCallerClass = ReflectionUtil.getGrandCallerClass()
      val classLoader = grandCallerClass!!.classLoader
      classLoader.getResourceAsStream(schemaPath)?.let {
        val schemaContent = FileUtil.loadTextAndClose(it)
        return LightVirtualFile(schemaName, schemaContent)
      }
      // Reached only when the resource stream is null; on success loadTextAndClose closes the
      // stream before the file is returned.
      throw RuntimeException("Unable to load embedded resource: $schemaPath")
    }
  }
}
