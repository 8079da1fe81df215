/*
 * Excludes from remote schema catalog lookup any file that isKustomizationYamlName accepts.
 */
package com.intellij.kubernetes

import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.jsonSchema.remote.JsonSchemaCatalogExclusion

class KubernetesJsonSchemaExclusion : JsonSchemaCatalogExclusion {
  override fun isExcluded(file: VirtualFile) = isKustomizationYamlName(file)
}
