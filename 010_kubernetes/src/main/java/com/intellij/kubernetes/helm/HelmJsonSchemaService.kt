/*
 * Supplies JSON schema providers for Helm values files. The constructor subscribes a
 * ValuesSchemaModificationListener to project VFS events. getJsonSchemaFileProviders searches the
 * project file index for values.schema.json files and wraps each one in a
 * HelmValuesSchemaFileProvider.
 */
package com.intellij.kubernetes.helm

import com.intellij.kubernetes.helm.model.Chart
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.impl.BulkVirtualFileListenerAdapter
import com.intellij.psi.search.FilenameIndex
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.messages.MessageBusConnection
import com.jetbrains.jsonSchema.extension.JsonSchemaFileProvider

class HelmJsonSchemaService(private val project: Project) {
    private val valuesSchemaModificationListener = ValuesSchemaModificationListener(project)

    init {
        val connection: MessageBusConnection = project.messageBus.connect()
        connection.subscribe(VirtualFileManager.VFS_CHANGES, BulkVirtualFileListenerAdapter(valuesSchemaModificationListener))
    }

    fun getJsonSchemaFileProviders(): List<JsonSchemaFileProvider> {
        val valuesSchemaFiles = FilenameIndex.getVirtualFilesByName(project, VALUES_SCHEMA_JSON, GlobalSearchScope.projectScope(project))

        // A schema file counts only when its parent directory forms a chart, so a
        // values.schema.json elsewhere yields no provider, and finding no files gives an empty
        // list.
        return valuesSchemaFiles.asSequence()
            .filter { Chart.createByBaseDir(it.parent) != null }
            .map { HelmValuesSchemaFileProvider(it) }
            .toMutableList()
    }
}
