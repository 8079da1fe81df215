/*
 * Resets the project's JSON schema cache when a file named values.schema.json appears through
 * creation, renaming, moving or copying. Each of these callbacks goes through
 * trackJsonSchemaChange, which filters by name and defers the reset with invokeLater. Content
 * edits and deletions are not handled here.
 */
package com.intellij.kubernetes.helm

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileCopyEvent
import com.intellij.openapi.vfs.VirtualFileEvent
import com.intellij.openapi.vfs.VirtualFileListener
import com.intellij.openapi.vfs.VirtualFileMoveEvent
import com.intellij.openapi.vfs.VirtualFilePropertyEvent
import com.jetbrains.jsonSchema.ide.JsonSchemaService

internal class ValuesSchemaModificationListener(private val project: Project) : VirtualFileListener {

    override fun propertyChanged(event: VirtualFilePropertyEvent) {
        if (event.propertyName == VirtualFile.PROP_NAME && event.oldValue != event.newValue) {
            trackJsonSchemaChange(event)
        }
    }

    override fun fileCreated(event: VirtualFileEvent) = trackJsonSchemaChange(event)

    override fun fileMoved(event: VirtualFileMoveEvent) = trackJsonSchemaChange(event)

    override fun fileCopied(event: VirtualFileCopyEvent) = trackJsonSchemaChange(event)

    private fun trackJsonSchemaChange(event: VirtualFileEvent) {
        if (isValuesSchemaJson(event.fileName)) {
            ApplicationManager.getApplication().invokeLater {
                // getServiceIfCreated does not create the schema service, so nothing is reset when
                // no one has requested that service yet.
                project.getServiceIfCreated(JsonSchemaService::class.java)?.reset()
            }
        }
    }
}
