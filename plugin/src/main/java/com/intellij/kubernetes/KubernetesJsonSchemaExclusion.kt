/*
 * Excludes files accepted by the kustomization and chart file-name checks from JSON schema catalog
 * matching, so catalog schemas are not applied to them.
 */
package com.intellij.kubernetes

import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.jsonSchema.remote.JsonSchemaCatalogExclusion

class KubernetesJsonSchemaExclusion : JsonSchemaCatalogExclusion {
  override fun isExcluded(file: VirtualFile): Boolean = isKustomizationYamlName(file) ||
                                                        Chart.isChartYamlName(file.nameSequence)
}
