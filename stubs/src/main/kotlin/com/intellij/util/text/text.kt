/* Stand-in for the IDE host: Kotlin text helpers. */
package com.intellij.util.text

/** null for an empty text (or, with [nullizeSpaces], a blank one). */
fun String?.nullize(nullizeSpaces: Boolean = false): String? =
  if (this == null || isEmpty() || (nullizeSpaces && isBlank())) null else this
