/* Stand-in for the IDE host: finds a text in a char sequence as a range. */
package com.intellij.util.text

import com.intellij.openapi.util.TextRange

fun CharSequence.findTextRange(substring: String): TextRange? {
  val index = indexOf(substring)
  return if (index < 0) null else TextRange(index, index + substring.length)
}
