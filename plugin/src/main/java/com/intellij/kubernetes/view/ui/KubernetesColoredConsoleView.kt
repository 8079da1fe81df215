/*
 * Console view that turns ANSI escape sequences in printed text into colored console output. print
 * maps the content type to a process output type and feeds the text through an AnsiEscapeDecoder.
 * Each decoded chunk has OSC set-title sequences stripped and is then printed by the base console
 * with a content type derived from its attributes key. printWithConsoleViewImpl skips this
 * pipeline, and the private extensions at the bottom convert between the two type systems.
 */
package com.intellij.kubernetes.view.ui

import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.process.AnsiEscapeDecoder
import com.intellij.execution.process.ProcessOutputType
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.kubernetes.logs.stripAnsiSetTitleOscSequence
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.util.ui.JBUI

/**
 * [ConsoleViewImpl] extension that is aware of ANSI control sequences.
 */
internal open class KubernetesColoredConsoleView(project: Project) : ConsoleViewImpl(project, true) {

    private val ansiEscapeDecoder: AnsiEscapeDecoder = AnsiEscapeDecoder()

    init {
        // Calls getComponent() first so the console UI is built before editor is read; the safe
        // calls leave the border alone if no editor exists.
        getComponent()
        ((editor as EditorEx?)?.scrollPane)?.border = JBUI.Borders.empty()
    }

    override fun print(text: String, contentType: ConsoleViewContentType) {
        val processOutputType = contentType.toProcessOutputType()
        // The decoder calls back once per decoded chunk, passing the chunk text and its attributes
        // key, so one call to print can reach super.print several times.
        ansiEscapeDecoder.escapeText(text, processOutputType) { escapedText, attributes ->
            val purifiedText = stripAnsiSetTitleOscSequence(escapedText)
            super.print(purifiedText, attributes.toConsoleViewContentType())
        }
    }

    /**
     * Prints the text verbatim, with no ANSI decoding and no title stripping.
     */
    fun printWithConsoleViewImpl(text: String, contentType: ConsoleViewContentType) {
        super.print(text, contentType)
    }

    /**
     * ModalityState.any() lets console updates go through even while a modal dialog is showing.
     */
    override fun getStateForUpdate(): ModalityState? {
        // a state which denotes all modalities
        return ModalityState.any()
    }

    override fun dispose() {
        Logger.getInstance(KubernetesColoredConsoleView::class.java)
            .debug { "Disposing $this" }
        super.dispose()
    }
}

/**
 * Only SYSTEM_OUTPUT and ERROR_OUTPUT have their own mapping; NORMAL_OUTPUT and any other type
 * become STDOUT.
 */
private fun ConsoleViewContentType.toProcessOutputType(): ProcessOutputType =
    when (this) {
        ConsoleViewContentType.SYSTEM_OUTPUT -> ProcessOutputType.SYSTEM
        ConsoleViewContentType.ERROR_OUTPUT -> ProcessOutputType.STDERR
        else -> ProcessOutputType.STDOUT
    }

/**
 * Keys that are not a ProcessOutputType fall back to NORMAL_OUTPUT, so an unknown attribute never
 * drops the text.
 */
private fun Key<*>.toConsoleViewContentType(): ConsoleViewContentType =
    if (this is ProcessOutputType) {
        when {
            isSystem -> ConsoleViewContentType.SYSTEM_OUTPUT
            isStderr -> ConsoleViewContentType.ERROR_OUTPUT
            else -> ConsoleViewContentType.NORMAL_OUTPUT
        }

    } else {
        ConsoleViewContentType.NORMAL_OUTPUT
    }
