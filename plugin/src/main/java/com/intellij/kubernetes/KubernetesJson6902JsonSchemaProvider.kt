/*
 * Supplies an embedded JSON schema for inline JSON6902 patches in kustomization files. The JSON
 * schema framework calls isAvailable for each file, and when it returns true, getSchemaFile hands
 * back the schema file given at construction.
 */
package com.intellij.kubernetes

import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.model.InlinePatchType
import com.intellij.kubernetes.model.KustomizeInlinePatchMixin
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.jetbrains.jsonSchema.extension.JsonSchemaFileProvider
import com.jetbrains.jsonSchema.extension.SchemaType

/**
 * The schema file is fixed when the provider is created, and psiManager is used only to find a
 * file's PSI inside isAvailable.
 */
class KubernetesJson6902JsonSchemaProvider(
  private val schemaFile: VirtualFile,
  private val psiManager: PsiManager
) : JsonSchemaFileProvider {
  override fun getName() = KubernetesBundle.message("KubernetesJson6902JsonSchemaProvider.name")

  /**
   * Applies only to kustomization files whose injected inline patch is JSON6902; the PSI lookup
   * needs a read action.
   */
  override fun isAvailable(file: VirtualFile): Boolean = isKustomizationYamlName(file) &&
      runReadAction { KustomizeInlinePatchMixin.getInlinePatchTypeByInjectedPsi(psiManager.findFile(file)) } == InlinePatchType.JSON6902

  override fun getSchemaFile(): VirtualFile = schemaFile

  override fun getSchemaType() = SchemaType.embeddedSchema
}
