/*
 * A single log highlighting rule: a regex and its enabled flag, light and dark foreground RGB
 * values, and bold and italic flags. Each is written as an XML attribute of a
 * KubernetesLogHighlightingPattern tag.
 */
package com.intellij.kubernetes.api.settings

import com.intellij.ui.JBColor
import com.intellij.util.xmlb.annotations.Attribute
import com.intellij.util.xmlb.annotations.Tag
import org.intellij.lang.annotations.Language

@Tag("KubernetesLogHighlightingPattern")
data class LogHighlightingPattern(
  @Attribute("enabled")
  val enabled: Boolean = false,
  @Attribute("pattern")
  @Language("RegExp")
  val pattern: String = "",
  @Attribute("fg")
  val fgRgb: Int = JBColor.BLACK.rgb,
  @Attribute("fgDark")
  val fgRgbDark: Int = JBColor.BLACK.rgb,
  @Attribute("bold")
  val bold: Boolean = false,
  @Attribute("italic")
  val italic: Boolean = false
) : Cloneable {

  /**
   * Builds a new instance with the same six field values, which is equivalent to copy().
   */
  public override fun clone(): LogHighlightingPattern =
    LogHighlightingPattern(enabled, pattern, fgRgb, fgRgbDark, bold, italic)
}
