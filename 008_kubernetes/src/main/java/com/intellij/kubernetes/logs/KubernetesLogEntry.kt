/*
 * Turns fetched Kubernetes log lines into styled console fragments, and provides helpers that
 * release those fragments' highlighters and rebuild their plain text. buildLogEntriesList reads
 * the global highlighting patterns once. createLogEntry then builds each line as an optional
 * timestamp, an optional bracketed source carrying a hyperlink, and either the message or a bare
 * line break. Messages containing ANSI CSI sequences are split into coloured segments, with
 * stripped plain text as the fallback when parsing fails. Other messages take the style of the
 * first matching enabled highlighter.
 */
package com.intellij.kubernetes.logs

import com.intellij.execution.filters.HyperlinkInfo
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.kubernetes.api.settings.KubernetesLogsGlobalSettings
import com.intellij.kubernetes.api.settings.LogHighlightingPattern
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.editor.markup.EffectType
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.util.Key
import com.intellij.ui.JBColor
import java.awt.Font

val HYPERLINK_INFO_KEY: Key<HyperlinkInfo> = Key.create("HYPERLINK_INFO")

private val NORMAL_OUTPUT = ConsoleViewContentType.NORMAL_OUTPUT

private val TIMESTAMP_CONTENT_TYPE = ConsoleViewContentType("KUBERNETES_TIMESTAMP", TextAttributes(JBColor.GRAY, null, null, null, Font.PLAIN))

/**
 * Link-coloured, underlined style for the source name; the theme colour "Link.activeForeground" is
 * used for both the text and the underline, with one fallback colour shared by light and dark
 * themes.
 */
internal val SOURCE_CONTENT_TYPE: ConsoleViewContentType = ConsoleViewContentType("KUBERNETES_SOURCE", TextAttributes(
  JBColor.namedColor("Link.activeForeground", JBColor(0x589DF6, 0x589DF6)), null,
  JBColor.namedColor("Link.activeForeground", JBColor(0x589DF6, 0x589DF6)), EffectType.LINE_UNDERSCORE, Font.PLAIN))

private val LAZY_NORMAL: Lazy<ConsoleViewContentType> = lazy { NORMAL_OUTPUT }

private val LAZY_SOURCE: Lazy<ConsoleViewContentType> = lazy { SOURCE_CONTENT_TYPE }

private val LAZY_TIMESTAMP: Lazy<ConsoleViewContentType> = lazy { TIMESTAMP_CONTENT_TYPE }

/**
 * The bracket, tab and line-break entries are single instances reused in every built line.
 */
private val OPENING_BRACKET_ENTRY: LogEntry = LogEntry("(", LAZY_NORMAL)

private val CLOSING_BRACKET_TAB_ENTRY: LogEntry = LogEntry(")\t", LAZY_NORMAL)

private val LINE_BREAK_ENTRY: LogEntry = LogEntry("\n", LAZY_NORMAL)

/**
 * Build entries list based on log fetched and given presentation settings.
 * Entity list contains:
 * 1) log line metadata represented by [KubernetesContextLog]
 * 2) list of [LogEntry] to display in console
 */
fun buildLogEntriesList(logsList: List<KubernetesContextLog>,
                        presentationSettings: KubernetesLogPresentationSettings,
                        hyperLinkRegistry: KubernetesLogStateManager.HyperLinkCachedCreator): List<LogLineEntry> {
  val logEntries: MutableList<LogLineEntry> = ArrayList()
  // Highlighting patterns are read once per call and shared by every log in logsList, so a
  // settings change only affects the next build.
  val highlighters = KubernetesLogsGlobalSettings.getInstance().logsHighlighters
  // The index is the log's position in logsList and is stored with its fragments and the original
  // log.
  logsList.forEachIndexed { index, log ->
    logEntries.add(LogLineEntry(index, createLogEntry(presentationSettings, log, hyperLinkRegistry, highlighters), log))
  }
  return logEntries
}

private fun createLogEntry(presentationSettings: KubernetesLogPresentationSettings,
                           log: KubernetesContextLog,
                           hyperLinkRegistry: KubernetesLogStateManager.HyperLinkCachedCreator,
                           highlighters: List<LogHighlightingPattern>
): List<LogEntry> {
  val logLineEntries = mutableListOf<LogEntry>()
  // Fragments are appended in display order: timestamp, then source, then message, and every line
  // ends with a newline.
  if (presentationSettings.showTimestamp) {
    // For example, a pretty timestamp T yields "[T]" followed by a tab, in the gray timestamp
    // style.
    logLineEntries.add(LogEntry("[${log.prettyTimestamp}]\t", LAZY_TIMESTAMP))
  }

  if (presentationSettings.showSource) {
    logLineEntries.add(OPENING_BRACKET_ENTRY)
    // Only the source fragment carries hyperlink info, which hyperLinkRegistry supplies for this
    // log.
    logLineEntries.add(LogEntry(log.source, LAZY_SOURCE, hyperLinkRegistry.getHyperlinkInfoForLog(log)))
    logLineEntries.add(CLOSING_BRACKET_TAB_ENTRY)
  }

  if (presentationSettings.showMessage) {
    if (containsAnsiCsi(log.message)) {
      try {
        // Each parsed segment becomes its own coloured fragment; the newline is added after them
        // as a separate plain entry.
        parseStringWithAnsiCsi(log.message).forEach { logLineEntries.add(it.toLogEntry()) }
        logLineEntries.add(LogEntry("\n", LAZY_NORMAL))
      }
      catch (e: KubernetesAnsiParsingException) {
        // On a parse failure the error is logged and the line becomes one plain fragment with the
        // CSI sequences removed, so the line is still shown.
        logger<AnsiSegment>().warnWithDebug("Exception during log ANSI line parsing", e)
        logLineEntries.add(LogEntry(stripAnsiCsi(log.message) + "\n", LAZY_NORMAL))
      }
    } else {
      // Highlighter patterns apply only to messages without CSI sequences.
      val contentType = determineContentType(log, highlighters)
      logLineEntries.add(LogEntry(log.message + "\n", lazy { contentType }))
    }
  } else {
    // With the message hidden, the line still ends in a newline, so each log keeps its own console
    // line.
    logLineEntries.add(LINE_BREAK_ENTRY)
  }

  return logLineEntries
}

private fun determineContentType(log: KubernetesContextLog,
                                 highlighters: List<LogHighlightingPattern>
): ConsoleViewContentType {
  val message = log.message
  // The first enabled pattern found anywhere in the message wins, so list order decides between
  // overlapping patterns; each Regex is compiled anew for every log.
  val matchedHighlighter = highlighters.firstOrNull {
    it.enabled && Regex(it.pattern).containsMatchIn(message)
  }

  return if (matchedHighlighter != null) {
    // Only the foreground colour (the same for light and dark themes) and the font style are set;
    // background and effects stay empty.
    ConsoleViewContentType(
      "KUBERNETES_LOG_CVCT",
      TextAttributes(
        JBColor(matchedHighlighter.fgRgb, matchedHighlighter.fgRgb),
        null,
        null,
        null,
        when {
          // Font flags combine by bitwise or, so BOLD (1) or ITALIC (2) gives 3.
          matchedHighlighter.bold && matchedHighlighter.italic -> Font.BOLD or Font.ITALIC
          matchedHighlighter.bold -> Font.BOLD
          matchedHighlighter.italic -> Font.ITALIC
          else -> Font.PLAIN
        }
      )
    )
  } else {
    NORMAL_OUTPUT
  }
}

/**
 * Releases the highlighter held by each fragment of the given lines; fragments without one are
 * skipped.
 */
fun disposeHighlighting(logsToDispose: List<LogLineEntry>) {
  for (previousLogLine in logsToDispose) {
    for (previousEntry in previousLogLine.logEntries)
      previousEntry.highlighter?.dispose()
  }
}

/**
 * Concatenates every fragment's message with no separator, so timestamps, tabs and newlines come
 * out exactly as built; the inner call is the standard library joinToString on List<LogEntry>.
 */
fun List<LogLineEntry>.joinToString(): String = this.flatMap { it.logEntries }.joinToString(separator = "") { it.message }
