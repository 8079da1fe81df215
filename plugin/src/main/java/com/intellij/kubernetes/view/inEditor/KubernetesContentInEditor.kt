/*
 * Shows Kubernetes services-view content as an editor tab, controlled by a registry flag and the
 * IDE's preview-tab setting. showContentInEditor looks for an open KubernetesContentEditor whose
 * file carries the same node id and reuses that file. Otherwise it wraps the component in a new
 * light virtual file tied to parentDisposable. It then opens the file either in the preview tab or
 * as a focused, reused tab.
 */
package com.intellij.kubernetes.view.inEditor

import com.intellij.ide.ui.UISettings
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.Disposable
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx
import com.intellij.openapi.fileEditor.impl.FileEditorOpenOptions
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.RegistryManager
import javax.swing.JComponent

/**
 * The getter queries the registry on every access, so a changed flag takes effect without
 * restarting.
 */
internal val showServiceViewContentInEditor
  get() = RegistryManager.getInstance().`is`("kubernetes.show.services.nodes.in.editor")

/**
 * Preview is used only when both conditions are true.
 */
internal val showServiceViewContentPreviewInEditor
  get() = showServiceViewContentInEditor
          && UISettings.getInstance().openInPreviewTabIfPossible


internal fun showContentInEditor(
  project: Project,
  component: JComponent,
  selected: Any,
  presentation: ItemPresentation,
  id: String,
  parentDisposable: Disposable,
  force: Boolean = true,
  isPreview: Boolean = false
) {
  // With force false the call returns without opening or creating anything.
  if (!force) return
  val fileEditorManager = FileEditorManager.getInstance(project) as FileEditorManagerEx
  // Matching on nodeId makes a second request for the same node open the existing file instead of
  // creating another tab.
  val existingEditor = fileEditorManager
                         .allEditors
                         .filterIsInstance<KubernetesContentEditor>()
                         .firstOrNull { it.file.nodeId == id }
  val ixFile = existingEditor
               ?.file
               ?: KubernetesServicesContentLightVirtualFile(component, selected, presentation, id, parentDisposable)
  // The preview path passes no requestFocus or reuseOpen.
  if (isPreview) {
    fileEditorManager.openFile(
      file = ixFile,
      window = null,
      options = FileEditorOpenOptions(
        usePreviewTab = true
      )
    )
  }
  else {
    fileEditorManager.openFile(
      file = ixFile,
      window = null,
      options = FileEditorOpenOptions(
        requestFocus = true,
        reuseOpen = true
      )
    )
  }
}
