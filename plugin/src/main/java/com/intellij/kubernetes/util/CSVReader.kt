package com.intellij.kubernetes.util

import java.io.BufferedReader
import java.io.Reader

/**
 * Reads lines of fields split by one separator character (a table as `helm repo list` prints it,
 * tab-separated). Fields may be quoted with `"`; a doubled quote inside stands for one.
 */
class CSVReader(reader: Reader, private val separator: Char) {
  private val lines = BufferedReader(reader)

  /**
   * The fields of the next line; null at the end.
   */
  fun readNext(): Array<String>? = lines.readLine()?.let { parseLine(it) }

  fun readAll(): List<Array<String>> = generateSequence { readNext() }.toList()

  private fun parseLine(line: String): Array<String> {
    val fields = mutableListOf<String>()
    val field = StringBuilder()
    var quoted = false
    var i = 0
    while (i < line.length) {
      val c = line[i]
      when {
        quoted && c == '"' && line.getOrNull(i + 1) == '"' -> { field.append('"'); i++ }
        c == '"' && (quoted || field.isEmpty()) -> quoted = !quoted
        !quoted && c == separator -> { fields += field.toString(); field.setLength(0) }
        else -> field.append(c)
      }
      i++
    }
    fields += field.toString()
    return fields.toTypedArray()
  }
}
