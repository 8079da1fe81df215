package com.intellij.kubernetes.logs

import com.intellij.execution.filters.HyperlinkInfo
import com.intellij.execution.ui.ConsoleViewContentType

/**
 * A piece of a log line as the log view prints it: its text, how it is shown (computed when first
 * needed), and the link it leads to, if any.
 */
data class LogEntry(val text: String, val contentType: Lazy<ConsoleViewContentType>, val hyperlinkInfo: HyperlinkInfo? = null)
