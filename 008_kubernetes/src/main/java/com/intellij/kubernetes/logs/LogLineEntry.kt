/*
 * One log line's entries, with its line index and source log, whose timestamp it exposes.
 */
package com.intellij.kubernetes.logs

import java.time.Instant

data class LogLineEntry(val lineIndex: Int, val logEntries: List<LogEntry>, val originalLog: KubernetesContextLog) {
  internal val timestamp: Instant get() = originalLog.timestamp
}
