/*
 * The editor highlighter lexes with the Go template highlighter as the base layer, then relexes
 * every TEXT token with the YAML highlighter, so directives get template colors and the text
 * around them gets YAML colors.
 */
package com.intellij.kubernetes.helm

import com.goide.template.GoTemplateLanguage
import com.goide.template.GoTemplateTypes
import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.ex.util.LayerDescriptor
import com.intellij.openapi.editor.ex.util.LayeredLexerEditorHighlighter
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.yaml.YAMLFileType

class HelmYamlEditorHighlighter(
  project: Project?,
  file: VirtualFile?,
  colors: EditorColorsScheme
) : LayeredLexerEditorHighlighter(SyntaxHighlighterFactory.getSyntaxHighlighter(GoTemplateLanguage.INSTANCE, project, file), colors) {
  init {
    // Text outside the template directives is highlighted as YAML
    val outerHighlighter = SyntaxHighlighterFactory.getSyntaxHighlighter(YAMLFileType.YML, project, file)!!
    registerLayer(GoTemplateTypes.TEXT, LayerDescriptor(outerHighlighter, ""))
  }
}
