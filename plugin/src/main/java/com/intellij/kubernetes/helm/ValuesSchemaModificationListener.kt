/*
 * Watches virtual file events and, when a values schema JSON file is renamed, created, moved or
 * copied, resets the JSON schema service so its mappings are rebuilt. Each handler funnels into
 * trackJsonSchemaChange, which filters by file name and defers the reset to a later event-dispatch
 * turn.
 */
package com.intellij.kubernetes.helm

import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.serviceIfCreated
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileCopyEvent
import com.intellij.openapi.vfs.VirtualFileEvent
import com.intellij.openapi.vfs.VirtualFileListener
import com.intellij.openapi.vfs.VirtualFileMoveEvent
import com.intellij.openapi.vfs.VirtualFilePropertyEvent
import com.jetbrains.jsonSchema.ide.JsonSchemaService

@Suppress("UnstableApiUsage")
internal class ValuesSchemaModificationListener(private val project: Project) : VirtualFileListener {
  override fun propertyChanged(event: VirtualFilePropertyEvent) {
    // Only real renames matter; other property changes, or a name set to the same value, are
    // ignored.
    if (event.propertyName == VirtualFile.PROP_NAME && event.oldValue != event.newValue) {
      trackJsonSchemaChange(event)
    }
  }

  override fun fileCreated(event: VirtualFileEvent) {
    trackJsonSchemaChange(event)
  }

  override fun fileMoved(event: VirtualFileMoveEvent) {
    trackJsonSchemaChange(event)
  }

  override fun fileCopied(event: VirtualFileCopyEvent) {
    trackJsonSchemaChange(event)
  }

  private fun trackJsonSchemaChange(event: VirtualFileEvent) {
    if (Chart.isValuesSchemaJson(event.fileName)) {
      ApplicationManager.getApplication().invokeLater {
        // serviceIfCreated avoids creating the schema service just to reset it; when it was never
        // created, nothing happens.
        project.serviceIfCreated<JsonSchemaService>()?.reset()
      }
    }
  }
}
