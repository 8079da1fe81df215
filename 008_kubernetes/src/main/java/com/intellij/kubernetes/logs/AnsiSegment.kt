/*
 * Pairs an ANSI CSI code with its text and turns the pair into a log entry whose console content
 * type uses the foreground color decoded from that code.
 */
package com.intellij.kubernetes.logs

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.openapi.editor.markup.TextAttributes
import java.awt.Font

internal data class AnsiSegment(
  val code: String,
  val text: String
) {
    internal fun toLogEntry(): LogEntry {
        val contentType = try {
            ConsoleViewContentType("KUBERNETES_LOG_ANSI_CVCT", TextAttributes(ansiCsiToJColor(code), null, null, null, Font.PLAIN))
        } catch (e: ArrayIndexOutOfBoundsException) {
            throw KubernetesAnsiParsingException(e)
        }
        // The content type is built eagerly above, so the lazy wrapper only returns it and any
        // decoding failure surfaces from this call.
        return LogEntry(text, lazy { contentType })
    }
}
