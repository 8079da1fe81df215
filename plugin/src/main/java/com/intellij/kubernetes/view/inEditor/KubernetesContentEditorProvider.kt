package com.intellij.kubernetes.view.inEditor

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorPolicy
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/**
 * Opens the content of a Services view node, carried by a [KubernetesServicesContentLightVirtualFile], in an editor tab.
 * The file has no text, so the default editor is hidden.
 */
internal class KubernetesContentEditorProvider : FileEditorProvider, DumbAware {
  override fun accept(project: Project, file: VirtualFile): Boolean = file is KubernetesServicesContentLightVirtualFile

  override fun createEditor(project: Project, file: VirtualFile): FileEditor =
    KubernetesContentEditor(file as KubernetesServicesContentLightVirtualFile)

  override fun getEditorTypeId(): String = "KubernetesContentEditor"

  override fun getPolicy(): FileEditorPolicy = FileEditorPolicy.HIDE_DEFAULT_EDITOR
}
