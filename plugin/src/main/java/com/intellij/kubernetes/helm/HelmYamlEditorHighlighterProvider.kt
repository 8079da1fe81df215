/*
 * Gives each editor this provider is used for a HelmYamlEditorHighlighter built from the project,
 * the file and the colour scheme.
 */
package com.intellij.kubernetes.helm

import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.highlighter.EditorHighlighter
import com.intellij.openapi.fileTypes.EditorHighlighterProvider
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class HelmYamlEditorHighlighterProvider: EditorHighlighterProvider {

  /**
   * The file type argument is ignored; project and virtualFile may be null and are passed on as
   * they are.
   */
  override fun getEditorHighlighter(project: Project?,
                                    fileType: FileType,
                                    virtualFile: VirtualFile?,
                                    colors: EditorColorsScheme): EditorHighlighter =
    HelmYamlEditorHighlighter(project, virtualFile, colors)
}
