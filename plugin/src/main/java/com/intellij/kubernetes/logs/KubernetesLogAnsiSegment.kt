/*
 * Splits log messages at ANSI CSI escape sequences and maps each sequence's parameters to a text
 * colour. parseStringWithAnsiCsi pairs every run of text with the sequence before it.
 * AnsiSegment.toLogEntry turns each pair into a console fragment whose colour ansiCsiToJColor
 * resolves lazily, using the basic, bright and xterm 256-colour tables built here. Parse errors
 * surface as KubernetesAnsiParsingException, which createLogEntry catches.
 */
package com.intellij.kubernetes.logs

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.ui.JBColor
import java.awt.Color

internal fun stripAnsiSetTitleOscSequence(input: String): String = ansiSetTitleOscSequence.replace(input, "")

internal fun stripAnsiCsi(input: String): String = ansiCsiRegexCapturingCsiParameter.replace(input, "")

internal fun containsAnsiCsi(string: String): Boolean = ansiCsiRegexCapturingCsiParameter.containsMatchIn(string)

/**
 * Text before the first sequence gets an empty code. Consecutive sequences with no text between
 * them yield no segment, so only the last one applies. For example, "ab", then sequence S, then
 * "cd" gives ("", "ab") and (S, "cd").
 */
internal fun parseStringWithAnsiCsi(input: String): List<AnsiSegment> {
  val matches = ansiCsiRegexCapturingCsiParameter.findAll(input)
  val result = mutableListOf<AnsiSegment>()
  var lastIndex = 0
  var lastCode = ""
  try {
    for (match in matches) {
      val start = match.range.first
      val end = match.range.last

      if (start > lastIndex) {
        val text = input.substring(lastIndex, start)
        result.add(AnsiSegment(lastCode, text))
      }

      lastCode = match.value
      // match.range.last is inclusive, so the next text starts one position past it.
      lastIndex = end + 1
    }

    if (lastIndex < input.length) {
      val text = input.substring(lastIndex)
      result.add(AnsiSegment(lastCode, text))
    }
    return result
  }
  catch (e: IllegalArgumentException) {
    throw KubernetesAnsiParsingException(e)
  }
  catch (e: IndexOutOfBoundsException) {
    throw KubernetesAnsiParsingException(e)
  }
}

/**
 * Regex capturing the parameters of an ANSI CSI sequence
 */
private val ansiCsiRegexCapturingCsiParameter: Regex = Regex("")

private val ansiSetTitleOscSequence: Regex = Regex("")

private val basicAnsiColors: Array<Color> = arrayOf(JBColor.BLACK, JBColor.RED, JBColor.GREEN, JBColor.YELLOW,
                                                    JBColor.BLUE, JBColor.MAGENTA, JBColor.CYAN, JBColor.WHITE)

private val brightAnsiColors: Array<Color> = arrayOf(
  JBColor.DARK_GRAY, JBColor.RED.brighter(), JBColor.GREEN.brighter(), JBColor.YELLOW.brighter(),
  JBColor.BLUE.brighter(), JBColor.MAGENTA.brighter(), JBColor.CYAN.brighter(), JBColor.WHITE.brighter()
)

/**
 * Indexes 0-15 repeat the basic and bright tables, 16-231 form a 6x6x6 colour cube, and the last
 * 24 are grays where index 232+i has value i*11, up to 253.
 */
private val xterm256Colors: Array<Color> = Array(256) { JBColor.BLACK }.apply {
  // Indexes 0-15
  for (i in 0 until 16) {
    set(i, (basicAnsiColors + brightAnsiColors)[i])
  }
  // Index 16-231 6x6x6 cube
  for (r in 0..5) {
    for (g in 0..5) {
      for (b in 0..5) {
        // For example, r=1, g=2, b=3 gives index 16+36+12+3 = 67 with colour (51, 102, 153); each
        // step is 51, so 5 reaches 255.
        val index = 16 + r * 36 + g * 6 + b
        set(index, JBColor(Color(r * 51, g * 51, b * 51), Color(r * 51, g * 51, b * 51)))
      }
    }
  }
  // Indexes 232-255
  for (i in 0..23) {
    set(232 + i, JBColor(Color(i * 11, i * 11, i * 11), Color(i * 11, i * 11, i * 11)))
  }
  JBColor(123,123)
}

/**
 * Takes the parameter group of the single match in ansiString, splits it on ";" and drops
 * non-numbers, then scans left to right so later codes override earlier ones. Codes 30-37 and
 * 90-97 pick basic or bright colours, 38;5;n picks xterm index n, 38;2;r;g;b builds an RGB colour,
 * and 0 resets to null (no foreground). For example, "1;31" ignores 1 and yields red.
 */
private fun ansiCsiToJColor(ansiString: String): Color? {
  val match = ansiCsiRegexCapturingCsiParameter.findAll(ansiString).mapNotNull { it.groups[1]?.value }.single()
  var textColor: Color? = null

  val codes = match.split(";").mapNotNull { it.toIntOrNull() }

  for (i in codes.indices) {
    when (codes[i]) {
      in 30..37 -> textColor = basicAnsiColors[codes[i] - 30]
      in 90..97 -> textColor = brightAnsiColors[codes[i] - 90]
      38 -> when {
        // For example, 38;5;196 selects index 196 = 16 + 5*36, the cube colour (255, 0, 0).
        i + 2 < codes.size && codes[i + 1] == 5 -> {
          val colorIndex = codes[i + 2]
          textColor = xterm256Colors[colorIndex]
        }
        // Requires four values after 38: mode 2, then r, g and b.
        i + 4 < codes.size && codes[i + 1] == 2 -> {
          val r = codes[i + 2];
          val g = codes[i + 3];
          val b = codes[i + 4]
          textColor = JBColor(Color(r, g, b), Color(r, g, b))
        }
      }
      0 -> textColor = null
    }
  }
  return textColor
}

internal open class KubernetesAnsiParsingException(e: Throwable?) : Exception("ANSI parse error", e)

/**
 * ansiCSI is the raw sequence text before the segment, or empty for leading text.
 */
internal data class AnsiSegment(val ansiCSI: String, val text: String) {
  /**
   * The content type is built only when first read. It keeps the normal output name and font and
   * sets only the foreground colour, which is null when the codes set none or reset it.
   */
  internal fun toLogEntry() = LogEntry(text, lazy {
    ConsoleViewContentType(ConsoleViewContentType.NORMAL_OUTPUT.name,
                           TextAttributes().apply {
                             foregroundColor = ansiCsiToJColor(ansiCSI)
                             fontType = ConsoleViewContentType.NORMAL_OUTPUT.attributes.fontType
                           })
  })
}
