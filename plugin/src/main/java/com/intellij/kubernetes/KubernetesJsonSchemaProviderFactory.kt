/*
 * Builds JSON schema providers for Kubernetes YAML from the project's model: one per main resource
 * id, one per main API version wrapped in an unknown identity, and one for the undefined identity.
 * Each provider is backed by a schema file found on the local file system. An id is dropped when
 * the schema manager has no schema for it or the path does not resolve to a file. Schema files are
 * ensured before the disposal check and the lookups run.
 */
package com.intellij.kubernetes

import com.intellij.kubernetes.model.ResourceIdentity
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.jetbrains.jsonSchema.extension.JsonSchemaFileProvider
import com.jetbrains.jsonSchema.extension.JsonSchemaProviderFactory

class KubernetesJsonSchemaProviderFactory : JsonSchemaProviderFactory {

  private fun getK8sResourceSchemaFileProvider(resourceId: ResourceIdentity,
                                               psiManager: PsiManager,
                                               modelAccessor: KubernetesModelAccessor): K8sResourceSchemaFileProvider? {
    val jsonSchema = modelAccessor.jsonSchemaManager.getJsonSchemaFile(resourceId) ?: return null
    // The schema location is converted to a path string and resolved through LocalFileSystem, so
    // only files present on local disk produce a provider.
    val file = LocalFileSystem.getInstance().findFileByPath(jsonSchema.toString()) ?: return null
    val k8sResourceSchemaFileProvider = K8sResourceSchemaFileProvider(resourceId, psiManager, modelAccessor, file)
    return k8sResourceSchemaFileProvider
  }

  override fun getProviders(project: Project): List<JsonSchemaFileProvider> {
    val modelAccessor = KubernetesModelAccessor.getInstance(project)
    modelAccessor.jsonSchemaManager.ensureJsonSchemaExists()

    if (project.isDisposed) return emptyList()

    val psiManager = PsiManager.getInstance(project)
    val model = modelAccessor.model
    // union collects the three groups into a set that keeps first-seen order, so providers that
    // compare equal appear only once in the returned list.
    return model.mainResourceIds.mapNotNull { getK8sResourceSchemaFileProvider(it, psiManager, modelAccessor) }
      .union(
        model.mainApiVersions.mapNotNull {
        getK8sResourceSchemaFileProvider(ResourceIdentity.createUnknown(it), psiManager, modelAccessor) }
      ).union(
        listOfNotNull(getK8sResourceSchemaFileProvider(ResourceIdentity.UNDEFINED, psiManager, modelAccessor))
      )
      .toList()
  }

}
