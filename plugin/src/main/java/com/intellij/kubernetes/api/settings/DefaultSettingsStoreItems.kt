package com.intellij.kubernetes.api.settings

import com.intellij.ui.JBColor

/**
 * The log highlighting patterns a fresh settings store starts with: errors in red, warnings in
 * orange, info in blue.
 */
internal object DefaultSettingsStoreItems {
  val error = LogHighlightingPattern(true, "ERROR", JBColor.RED.rgb, JBColor.RED.rgb, bold = true)
  val warning = LogHighlightingPattern(true, "WARN", JBColor.ORANGE.rgb, JBColor.ORANGE.rgb)
  val info = LogHighlightingPattern(true, "INFO", JBColor.BLUE.rgb, JBColor.BLUE.rgb)
}
