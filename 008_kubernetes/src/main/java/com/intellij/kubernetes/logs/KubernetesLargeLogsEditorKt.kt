/*
 * Holds the shared logger, the paging constants and a helper that colors one editor line with
 * per-entry highlighters laid end to end.
 */
package com.intellij.kubernetes.logs

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.openapi.editor.markup.MarkupModel

internal val LOG = Logger.getInstance(KubernetesFastLogProvider::class.java)
const val DEFAULT_LOG_EDITOR_SIZE_LINES = 50
const val DEFAULT_LOG_PAGES_UP = 2
const val DEFAULT_LOG_PAGES_DOWN = 2
const val TOTAL_PAGES = 5

/**
 * Each entry's highlighter, on layer 3000, starts where the previous entry's text ended; for
 * example, entries "abc" and "de" on a line starting at offset 100 cover 100..103 and 103..105.
 */
fun colorLogLine(lineIndex: Int, logLine: LogLineEntry, markupModel: MarkupModel, editor: EditorEx) {
  var startOffset = editor.document.getLineStartOffset(lineIndex)
  for (logEntry in logLine.logEntries) {
    logEntry.highlighter = markupModel.addRangeHighlighter(
      startOffset,
      startOffset + logEntry.message.length,
      3000,
      logEntry.contentType.value.attributes,
      HighlighterTargetArea.EXACT_RANGE
    )
    val highlighter = logEntry.highlighter
    // Hyperlink info is attached only where it exists, so the click handler can navigate from it.
    if (logEntry.hyperlinkInfo != null) {
      highlighter?.putUserData(HYPERLINK_INFO_KEY, logEntry.hyperlinkInfo)
    }
    startOffset += logEntry.message.length
  }
}
