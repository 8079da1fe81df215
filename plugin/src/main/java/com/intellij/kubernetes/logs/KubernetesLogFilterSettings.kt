/*
 * Decides whether a log line matches the user's filter text.
 */
package com.intellij.kubernetes.logs

import kotlin.text.Regex
import kotlin.text.RegexOption

data class KubernetesLogFilterSettings(val request: String, val matchCase: Boolean, val useRegex: Boolean) {

  fun apply(text: String): Boolean {
    return if (useRegex) {
      // The pattern is compiled on every call, and an invalid pattern throws instead of returning
      // false.
      val regexp = if (matchCase) Regex(request) else Regex(request, RegexOption.IGNORE_CASE)
      regexp.containsMatchIn(text)
    }
    else {
      if (matchCase) text.contains(request) else text.contains(request, true)
    }
  }
}
