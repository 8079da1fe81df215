/*
 * A console view that decodes ANSI escape sequences in printed text, so coloured command output
 * shows as coloured text instead of raw escape codes.
 */
package com.intellij.kubernetes.view.ui

import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.process.AnsiEscapeDecoder
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.project.Project
import com.intellij.util.ui.JBUI

class KubernetesColoredConsoleView(project: Project) : ConsoleViewImpl(project, true) {

  private val ansiEscapeDecoder = AnsiEscapeDecoder()

  init {
    // Reading component builds the console's UI, so the editor exists before its scroll pane
    // border is removed.
    component
    (editor as EditorEx?)?.scrollPane?.border = JBUI.Borders.empty()
  }

  override fun print(text: String, contentType: ConsoleViewContentType) {
    // Each decoded chunk is printed with its own ANSI attributes; the caller's content type only
    // sets the base output type.
    ansiEscapeDecoder.escapeText(text, contentType.toProcessOutputType()) { escapedText, attributes -> super.print(escapedText, attributes.toConsoleViewContentType()) }
  }

}
