/*
 * Exposes one values.schema.json as the JSON schema for the values file of the chart directory it
 * sits in. The directory is captured at construction, so isAvailable matches only files that
 * Chart.isValuesFile accepts and whose parent is that same directory.
 */
package com.intellij.kubernetes.helm

import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.jsonSchema.extension.JsonSchemaFileProvider
import com.jetbrains.jsonSchema.extension.SchemaType

internal class HelmValuesSchemaFileProvider(private val schemaFile: VirtualFile) : JsonSchemaFileProvider {
    private val chartDir = schemaFile.parent

    override fun isAvailable(file: VirtualFile): Boolean {
        return Chart.isValuesFile(file) && file.parent == chartDir
    }

    override fun getName(): String {
        return KubernetesBundle.message("HelmJsonSchemaService.schema.file.provider.name")
    }

    override fun getSchemaFile() = schemaFile

    override fun getSchemaType() = SchemaType.schema
}
