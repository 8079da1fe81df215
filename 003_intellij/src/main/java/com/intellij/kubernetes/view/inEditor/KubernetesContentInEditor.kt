/*
 * Opens service-view content as an editor tab. showContentInEditor looks for an open
 * KubernetesContentEditor whose file has the same node id and reuses that file. Otherwise it wraps
 * the content in a new light virtual file. It then opens the file either in the preview tab or as
 * a normal focused tab.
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

fun getShowServiceViewContentInEditor(): Boolean {
  return RegistryManager.getInstance().`is`("kubernetes.show.services.nodes.in.editor")
}

/**
 * Preview mode needs both the registry flag and the platform setting for preview tabs.
 */
fun getShowServiceViewContentPreviewInEditor(): Boolean {
  return getShowServiceViewContentInEditor() && UISettings.getInstance().openInPreviewTabIfPossible
}

fun showContentInEditor(project: Project,
                        content: JComponent,
                        selected: Any,
                        presentation: ItemPresentation,
                        id : String,
                        parentDisposable : Disposable,
                        force : Boolean = true,
                        isPreview: Boolean = false) {

  // If force is false, nothing is opened. Since force defaults to true, callers get the opening
  // behaviour unless they ask otherwise.
  if (!force) return

  val fileEditorManager = FileEditorManager.getInstance(project) as FileEditorManagerEx

  // When a tab for this id already exists, its file is reused as it is, so the content and
  // selection passed in this call are not shown.
  val currentFile = fileEditorManager.allEditors
    .filterIsInstance<KubernetesContentEditor>()
    .firstOrNull { it.file.nodeId == id }
    ?.file ?: KubernetesServicesContentLightVirtualFile(content, selected, presentation, id, parentDisposable)

  if (isPreview) {
    fileEditorManager.openFile(currentFile, null, FileEditorOpenOptions().withUsePreviewTab())
  } else {
    fileEditorManager.openFile(currentFile, null, FileEditorOpenOptions(reuseOpen = true, requestFocus = true) )
  }
}
