package com.intellij.kubernetes.telepresence

/**
 * Reads the output lines of `telepresence list`. A line that starts at the margin names a workload
 * ("name: status"), the indented lines below it describe its interception ("Intercept name : x").
 * Only the workloads that have an interception are returned.
 */
internal fun parseInterceptionsList(lines: List<String>): List<TelepresenceObject> {
  val result = mutableListOf<TelepresenceObject>()
  var current: TelepresenceObject? = null
  for (line in lines) {
    if (line.isBlank()) continue
    if (!line.first().isWhitespace()) {
      current = TelepresenceObject(result.size, line.substringBefore(":").trim())
      if (line.substringAfter(":", "").trim().startsWith("intercepted")) {
        result.add(current)
      }
    }
    else {
      current?.updateFromOutputLine(line)
    }
  }
  return result
}
