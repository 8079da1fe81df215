/* Stand-in for the IDE host: the editors open in a project, with the host's extra ways to open a file. */
package com.intellij.openapi.fileEditor.ex

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.impl.EditorWindow
import com.intellij.openapi.fileEditor.impl.FileEditorOpenOptions
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

abstract class FileEditorManagerEx : FileEditorManager() {
  /** Opens [file] (in the one editor window) as [options] say; returns its editors. */
  abstract fun openFile(file: VirtualFile, window: EditorWindow?, options: FileEditorOpenOptions = FileEditorOpenOptions()): List<FileEditor>

  abstract val currentFile: VirtualFile?

  companion object {
    @JvmStatic
    fun getInstanceEx(project: Project): FileEditorManagerEx = getInstance(project) as FileEditorManagerEx
  }
}
